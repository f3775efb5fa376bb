/*
 * Wraps ScreenEndRecord.setUserId as a Callable so the user id update can be submitted to an
 * executor; it returns null after the update.
 */
package app.crashreport;

import java.util.concurrent.Callable;

public final class SetUserIdTask implements Callable {
    public final ScreenEndRecord controller;
    public final String key;

    public SetUserIdTask(ScreenEndRecord controller, String key) {
        this.controller = controller;
        this.key = key;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        ScreenEndRecord.setUserId(this.controller, this.key);
        return null;
    }
}
