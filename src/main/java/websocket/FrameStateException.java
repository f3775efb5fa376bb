package websocket;

/**
 * A frame sent when the socket's state does not allow it.
 */
public final class FrameStateException extends RuntimeException {

    public FrameStateException(String message) {
        super(message);
    }
}
