package app.steps;

/**
 * HTTP client bound to a network.
 */
public interface HttpClient {

    /**
     * 1 while the network it is bound to is connected, 0 otherwise.
     */
    int getConnectionState();
}
