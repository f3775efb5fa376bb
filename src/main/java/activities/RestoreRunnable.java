package activities;

import android.app.Application;

/** Removes the recreate callbacks from the application once the recreate is over. */
public final class RestoreRunnable implements Runnable {

    private final Application application;

    private final ActivityRecreateHelper.RecreateCallbacks callbacks;

    public RestoreRunnable(Application application, ActivityRecreateHelper.RecreateCallbacks callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
