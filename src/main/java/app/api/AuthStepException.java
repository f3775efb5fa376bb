package app.api;

/**
 * Failure of one authentication step; the cause is the step's own error.
 */
public final class AuthStepException extends Exception {

    /**
     * The failed step, 1 (connection) to 5 (finish).
     */
    public final int step;

    public AuthStepException(int step, Throwable cause) {
        super("step " + com.google.android.gms.measurement.internal.a_2.k(step) + " failed", cause);
        this.step = step;
    }
}
