package app.api;

/**
 * Timeouts of the authentication flow, in milliseconds.
 */
public final class AuthConfig {

    /**
     * How long the cellular network request may take.
     */
    public final int networkTimeout;
    /**
     * Connect and read timeout of each HTTP request over the cellular network.
     */
    public final int httpTimeout;

    public AuthConfig(int networkTimeout, int httpTimeout) {
        this.networkTimeout = networkTimeout;
        this.httpTimeout = httpTimeout;
    }
}
