package fe;

import android.util.Log;

public final class ErrorLogger {

    /**
     * Logs the error under the caller's class name.
     */
    public static void log(Class<?> caller, Throwable error) {
        Log.e(caller.getSimpleName(), String.valueOf(error.getMessage()), error);
    }
}
