/*
 * Step 1 implementation: returns the context's cached client if there is one, otherwise a newly
 * selected cellular client, with AuthException failures placed in a failed future.
 */
package app.auth;

import app.log.SettableFuture;
import app.steps.ConnectionStep;
import app.steps.HttpClient;

/**
 * Step 1: obtain connection.
 */
public final class CellularClientStep
        implements ConnectionStep {

    public final NetworkSelector selector;


    public CellularClientStep(NetworkSelector selector) {
        this.selector = selector;
    }


    @Override
    public SettableFuture execute(AuthFlow.AuthContext ctx,
                                  TimedLogger log) {
        try {
            // reuse cached connection whenever possible
            HttpClient client = ctx.getCachedClient();
            if (client != null) {
                // Already-completed future, so the get() in executeStep returns at once.
                return SettableFuture.completed(client);
            }

            return SettableFuture.completed(selector.selectCellular());

        } catch (AuthException e) {
            // The failure travels through the future, so executeStep receives it as an
            // ExecutionException and unwraps it back to this AuthException.
            return SettableFuture.failed(e);
        }
    }
}
