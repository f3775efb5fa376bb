package com.obrito.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks activity lifecycle changes to know whether the app is in the foreground.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts started activities. The app is in the foreground while the count is above zero.
     */
    public final ClientKey presenterHolder;
    public boolean inForeground;
    public int startedCount;

    public ActivityLifecycleTracker(ClientKey presenterHolder) {
        this.startedCount = 0;
        this.inForeground = false;
        this.presenterHolder = presenterHolder;
    }

    /**
     * If a pause or resume comes with no started activity counted, one activity is assumed, so the
     * app counts as foreground.
     */
    public final void updateForeground() {
        if (startedCount == 0) {
            startedCount = 1;
            setInForeground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        updateForeground();
        // Storage pause and resume are skipped when no client is available.
        ShopperSdk shopper = presenterHolder.resolveClient();

        if (shopper == null) {
            return;
        }

        shopper.getStorage().pause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateForeground();
        ShopperSdk shopper = presenterHolder.resolveClient();

        if (shopper == null) {
            return;
        }

        shopper.getStorage().resume();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) setInForeground(true);
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is not guarded against going below zero, so an unmatched stop leaves it
        // negative.
        startedCount--;
        if (startedCount == 0) setInForeground(false);
    }

    /**
     * Thread safe way to set foreground.
     *
     * @param value the value to set in foreground boolean
     */
    public final void setInForeground(boolean value) {
        // The foreground flag is synchronized, but startedCount is not.
        synchronized (this) {
            inForeground = value;
        }
    }

    /**
     * @return If the app is in the foreground or not. This approximates if the app is currently
     * displayed or not.
     */
    public boolean isInForeground() {
        synchronized (this) {
            return inForeground;
        }
    }
}
