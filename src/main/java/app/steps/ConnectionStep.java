package app.steps;

/**
 * Step 1: gives the HTTP client bound to the cellular network.
 */
public interface ConnectionStep extends Step {

    interface Context {
        HttpClient getCachedClient();
    }
}
