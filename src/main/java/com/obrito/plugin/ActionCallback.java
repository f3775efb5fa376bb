/*
 * Callback with one no-argument hook, called when an action completes.
 */
package com.obrito.plugin;

public interface ActionCallback {
    void onComplete();
}
