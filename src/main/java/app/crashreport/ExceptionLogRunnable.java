/*
 * Records a throwable as a non-fatal "error" event for the current session. It skips the event
 * while the controller's exception handler reports it is handling an exception, and also when no
 * session exists.
 */
package app.crashreport;

import android.util.Log;

public final class ExceptionLogRunnable implements Runnable {

    public final ScreenEndRecord controller;
    public final long timestamp;
    public final Throwable throwable;
    public final Thread thread;

    public ExceptionLogRunnable(ScreenEndRecord controller, long timestamp, Throwable throwable, Thread thread) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    public void run() {
        ApplyView job = this.controller.exceptionHandler;
        // A null handler counts as idle, so the event is still written.
        boolean isRunning = job == null ? false : job.handlingException.get();
        if (isRunning) {
            return;
        }

        // Event times are stored in whole seconds, so integer division turns a timestamp of 1699
        // ms into 1.
        long seconds = this.timestamp / 1000;
        String sessionId = this.controller.getCurrentSessionId();
        if (sessionId == null) {
            return;
        }
        SessionEventWriter writer = this.controller.eventWriter;
        // The result is not used, so the write below happens at any log level.
        Log.isLoggable("FirebaseCrashlytics", 2);
        writer.persistEvent(this.throwable, this.thread, sessionId, "error", seconds, false);
    }
}
