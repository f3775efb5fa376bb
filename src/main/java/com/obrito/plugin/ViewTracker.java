package com.obrito.plugin;

/**
 * Whether the digital card view is on screen, as DigitalCardView reports it when it is attached to
 * and detached from its window.
 */
public final class ViewTracker {
    public static volatile boolean attached;

    private ViewTracker() {
    }

    public static void setAttached(boolean isAttached) {
        attached = isAttached;
    }
}
