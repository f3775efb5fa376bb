package gesture;

/**
 * Owner of a DoubleTapDetector.
 */
public final class GestureHandler {

    /**
     * Receives the detector's touch updates.
     */
    public interface Listener extends DoubleTapDetector.TouchCallback {
    }
}
