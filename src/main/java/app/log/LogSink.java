package app.log;

/**
 * Receives formatted log lines by level, and errors together with their exception.
 */
public interface LogSink {
    void log(LogLevel priority, String message);
    void error(String message, Exception exception);
}
