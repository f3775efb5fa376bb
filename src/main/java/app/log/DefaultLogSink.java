package app.log;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public final class DefaultLogSink implements LogSink {

    public static final String TAG = "app.log";

    @Override
    public void log(LogLevel priority, String message) {
        int androidPriority;
        switch (priority) {
            case WARN:
                androidPriority = Log.WARN;
                break;
            case INFO:
                androidPriority = Log.INFO;
                break;
            case DEBUG:
                androidPriority = Log.DEBUG;
                break;
            default:
                androidPriority = Log.VERBOSE;
                break;
        }
        Log.println(androidPriority, TAG, message);
    }

    @Override
    public void error(String message, Exception exception) {
        Log.e(TAG, message, exception);
    }
}
