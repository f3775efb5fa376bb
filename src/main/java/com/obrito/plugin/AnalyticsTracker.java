/*
 * Declares the analytics calls: a builder and event or screen-view calls that each return a
 * SpayEligibility, plus error alerts and session refresh and clear.
 */
package com.obrito.plugin;

public interface AnalyticsTracker {
    SpayEligibility builder();

    // Tracking event with given params
    SpayEligibility event(String category, String action, String label, String customDimension);

    SpayEligibility screenView(String customDimension);

    void errorAlert(String category, String action);

    void refreshSession();

    void clearSession();
}
