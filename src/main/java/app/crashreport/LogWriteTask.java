/*
 * Appends one timestamped log message to the controller's current log store as a Callable, so it
 * can be queued on a worker. The write is dropped while the exception handler is busy.
 */
package app.crashreport;

import java.util.concurrent.Callable;

public final class LogWriteTask implements Callable {
    public final ScreenEndRecord controller;
    public final long timestamp;
    public final String message;

    public LogWriteTask(ScreenEndRecord controller, long timestamp, String message) {
        this.controller = controller;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        ApplyView job = this.controller.exceptionHandler;
        // A null handler means no exception is in progress, so the entry is written.
        boolean isRunning = job == null ? false : job.handlingException.get();
        if (!isRunning) {
            this.controller.logStore.current.writeEntry(this.timestamp, this.message);
        }
        // Returns null, so callers learn only that the task finished, not a value.
        return null;
    }
}
