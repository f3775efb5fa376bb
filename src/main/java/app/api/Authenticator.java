package app.api;

/**
 * Runs an authentication and gives its result.
 */
public interface Authenticator<R> {
    R authenticate() throws AuthStepException;
}
