/*
 * Holds the process-wide log level and sink, which start as INFO and a DefaultLogSink, and hands
 * out tagged loggers.
 */
package app.log;

public final class LogConfig {
    public static LogLevel level;
    public static LogSink sink;

    static {
        LogSink sink = new DefaultLogSink();
        LogLevel level = LogLevel.INFO;
        LogConfig.level = level;
        LogConfig.sink = sink;

        new SinkShim();
        new Object() {};
    }

    /**
     * Returns a new TaggedLogger on each call. Loggers read level and sink on every message, so
     * reassigning these fields also changes existing loggers.
     */
    public static TaggedLogger getLogger(String tag) {
        return new TaggedLogger(tag);
    }

    // forwards to the current sink and swallows anything it throws
    private static final class SinkShim implements LogSink {
        @Override
        public void log(LogLevel priority, String message) {
            try {
                LogConfig.sink.log(priority, message);
            } catch (Exception exception) {

            }
        }

        @Override
        public void error(String message, Exception exception) {
            try {
                LogConfig.sink.error(message, exception);
            } catch (Exception exception1) {

            }
        }
    }
}
