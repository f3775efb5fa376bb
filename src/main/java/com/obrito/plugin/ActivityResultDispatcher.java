/*
 * Passes an activity result to a single listener that is held only through a weak reference.
 * Results that arrive with no listener set, or after the listener has been collected, are dropped.
 */
package com.obrito.plugin;

import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActivityResultDispatcher {
    public WeakReference<ActivityResultListener> listenerRef;

    public ActivityResultDispatcher() {
        listenerRef = new WeakReference<ActivityResultListener>(null);
    }

    public void dispatchActivityResult(
    int requestCode,
    int resultCode,
    Intent data) {
        // The referent is read once into a local, so it cannot be cleared between the null check
        // and the call.
        ActivityResultListener listener = listenerRef.get();

        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListener(ActivityResultListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
