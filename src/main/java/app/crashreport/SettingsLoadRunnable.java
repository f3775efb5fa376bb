/*
 * Runs CrashReporter.runSetup with the given settings source as a Runnable, discarding its result,
 * where no completion signal is needed.
 */
package app.crashreport;

import settings.SettingsController;
import settings.SettingsSource;

public final class SettingsLoadRunnable implements Runnable {
    public final CrashReporter owner;
    public final SettingsSource request;

    public SettingsLoadRunnable(CrashReporter reporter, SettingsController settingsController) {
        this.owner = reporter;
        this.request = settingsController;
    }

    @Override
    public final void run() {
        CrashReporter.runSetup(owner, request);
    }
}
