package app.auth;

/**
 * simple logging interface
 */
public interface LogSink {

    /**
     * Receives one message per call.
     */
    void log(String msg);
}
