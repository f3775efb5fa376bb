/*
 * Static wrapper around android.util.Log that starts disabled. The level methods and logMessage go
 * through logIfEnabled, which drops text unless the enabled flag is set. logFormat and its two
 * helpers build the text with a US-locale Formatter and call logLong directly, so they print even
 * while logging is off. logLong swaps in defaults for an empty tag or message and splits long text
 * into 4000-character pieces.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.util.Log;

import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Logger {
    public static final AtomicBoolean enabled = new AtomicBoolean(false);

    public static void setEnabled(boolean value) {
        enabled.set(value);
        // Enabling logging also turns ImageLoader indicators on, and disabling turns them off,
        // keeping both in step.
        ImageLoader.setIndicatorsEnabled(value);
    }

    public static void logDebug(String tag, String message) {
        logIfEnabled(Log.DEBUG, tag, message);
    }

    public static void logError(String tag, String message) {
        logIfEnabled(Log.ERROR, tag, message);
    }

    public static void logInfo(String tag, String message) {
        logIfEnabled(Log.INFO, tag, message);
    }

    public static void logWarn(String tag, String message) {
        logIfEnabled(Log.WARN, tag, message);
    }

    public static void logErrorFormat(String tag, String format,
                               Object... args) {
        logFormat(Log.ERROR, tag, format, args);
    }

    public static boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Recursive: a 9500-character message prints as pieces of 4000, 4000 and 1500 characters, and
     * an empty tag becomes sypi on every piece.
     */
    public static void logLong(int priority, String tag, String message) {
        message = tagOrDefault(message, "");
        tag = tagOrDefault(tag, "sypi");
        int maxLogSize = 4000; // log max size
        if (message.length() > maxLogSize) {
            Log.println(priority, tag, message.substring(0, maxLogSize));
            logLong(priority, tag, message.substring(maxLogSize));
        } else {
            Log.println(priority, tag, message);
        }
    }

    public static void logDebugFormat(String tag, String format,
                               Object... args) {
        logFormat(Log.DEBUG, tag, format, args);
    }

    public static void logException(Throwable t) {
        if (t == null) {
            logError(null, "Exception thrown but throwable is null");
            return;
        }

        // Goes through logError, so the stack trace is printed only while logging is enabled.
        logError(null, Log.getStackTraceString(t));
    }

    /**
     * Logs at ERROR priority with a null tag, which logLong turns into the default tag.
     */
    public static void logMessage(String message) {
        logIfEnabled(Log.ERROR, null, message);
    }

    public static void logIfEnabled(int priority, String tag, String message) {
        if (!enabled.get()) {
            return;
        }

        logLong(priority, tag, message);
    }

    public static void logFormat(int priority, String tag,
                                  String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format(format, args);
        logLong(priority, tag, sb.toString());
    }

    /**
     * @return the value, or the fallback when the value is empty
     */
    public static String tagOrDefault(String value, String defaultTag) {
        return TextUtils.isEmpty(value) ? defaultTag : value;
    }

}
