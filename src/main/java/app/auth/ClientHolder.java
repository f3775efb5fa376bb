package app.auth;

/**
 * Owner of the flow's connected HTTP client between runs.
 */
public interface ClientHolder {
}
