package app.http;

/**
 * Tells whether HTTP works over the client's network.
 */
public interface ClientValidator {
    boolean validate(NetworkHttpClient client);
}
