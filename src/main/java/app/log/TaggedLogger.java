package app.log;

import text.TextConcat;

/**
 * Prefixes each message with a tag and filters it against the shared LogConfig level. It then
 * passes the message to LogConfig.sink and swallows any Exception the sink throws, so a failing
 * sink does not throw into the caller.
 */
public final class TaggedLogger {

    public final String prefix;

    public TaggedLogger(String tag) {
        this.prefix = com.google.android.gms.measurement.internal.a_2.e(tag, ": ");
    }

    public final void trace(String fmt, Object... args) {
        log(LogLevel.TRACE, fmt, args);
    }

    public final void debug(String fmt, Object... args) {
        log(LogLevel.DEBUG, fmt, args);
    }

    public final void info(String fmt, Object... args) {
        log(LogLevel.INFO, fmt, args);
    }

    public final void warn(String fmt, Object... args) {
        log(LogLevel.WARN, fmt, args);
    }

    public final void log(LogLevel level, String fmt, Object... args) {
        // A message goes out when its level's priority is at most the configured one, so a larger
        // configured priority lets more levels through. Formatting happens only after this check.
        if (level.priority <= LogConfig.level.priority) {
            String message = this.formatMessage(fmt, args);
            
            try {
                LogConfig.sink.log(level, message);
            } catch (Exception ignore) {}
        }
    }

    public final void error(String fmt, Exception exception) {
        // Errors are sent whenever the configured priority is at least 1, and their text is never
        // passed through String.format.
        if (1 <= LogConfig.level.priority) {
            String message = this.formatMessage(fmt);
            
            try {
                LogConfig.sink.error(message, exception);
            } catch (Exception ignore) {}
        }
    }

    public final String formatMessage(String fmt, Object... args) {
        // With no args, fmt is used verbatim, so a literal '%' in it stays as it is.
        if (args.length == 0) {
            return TextConcat.concat(new StringBuilder(), this.prefix, fmt);
        }
        try {
            return this.prefix + String.format(fmt, args);
        } catch (Exception exception) {
            return this.prefix + fmt + "... {format error " + exception.getMessage() + "}";
        }
    }
}
