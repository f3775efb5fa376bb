package app.vfp;

import app.auth.AuthFlow;
import app.auth.TimedLogger;
import app.http.NetworkHttpClient;
import app.log.SettableFuture;
import app.steps.VfpStep;

import java.io.IOException;

import okhttp3.Response;

/**
 * Step 4: GETs the authentication URL over the cellular client, following redirects; the body of
 * the final answer is the vfp.
 */
public final class VfpFetcher implements VfpStep {

    @Override
    public SettableFuture execute(AuthFlow.AuthContext ctx, TimedLogger log) {
        NetworkHttpClient client = (NetworkHttpClient) ctx.getCellularClient();
        try (Response response = client.primary.get(ctx.getAuthUrl())) {
            if (!response.isSuccessful()) {
                return SettableFuture.failed(new IOException("HTTP " + response.code()));
            }
            return SettableFuture.completed(response.body().string().trim());
        } catch (IOException e) {
            return SettableFuture.failed(e);
        }
    }
}
