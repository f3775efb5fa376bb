package app.http;

import java.io.IOException;

import okhttp3.Response;

/**
 * Valid when a GET of the check URL over the network answers with a 2xx status.
 */
public final class ConnectivityValidator implements ClientValidator {

    public final String checkUrl;

    public ConnectivityValidator(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    @Override
    public boolean validate(NetworkHttpClient client) {
        try (Response response = client.primary.get(checkUrl)) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }
}
