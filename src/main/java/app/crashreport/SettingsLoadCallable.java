/*
 * Defers CrashReporter.runSetup with a given settings source as a Callable and returns runSetup's
 * result. TaskForwarder calls it and casts that result to a Task, so on that path runSetup must
 * return one.
 */
package app.crashreport;

import java.util.concurrent.Callable;

import settings.SettingsController;
import settings.SettingsSource;

public final class SettingsLoadCallable implements Callable {
    public final CrashReporter owner;
    public final SettingsSource request;

    public SettingsLoadCallable(CrashReporter reporter, SettingsController settingsController) {
        this.owner = reporter;
        this.request = settingsController;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        return CrashReporter.runSetup(this.owner, this.request);
    }
}
