/*
 * Turns each breadcrumb into a log entry by timestamping the message relative to the reporter's
 * start time and queueing a LogWriteTask on the controller's background worker.
 */
package app.crashreport;

import breadcrumbs.BreadcrumbHandler;

public final class SessionEventListener implements BreadcrumbHandler {
    public final CrashReporter settings;

    public SessionEventListener(CrashReporter reporter) {
        this.settings = reporter;
    }

    @Override // breadcrumbs.BreadcrumbHandler
    public void handleBreadcrumb(String message) {
        CrashReporter reporter = this.settings;
        // The time is relative to startup: a start at 10000 ms and a current time of 10250 ms give
        // 250.
        long currentTimeMillis = System.currentTimeMillis() - reporter.startTimeMillis;
        final ScreenEndRecord controller = reporter.controller;
        controller.backgroundWorker.submit(new LogWriteTask(controller, currentTimeMillis, message));
    }
}
