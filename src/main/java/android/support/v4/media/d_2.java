package android.support.v4.media;

import com.obrito.plugin.SypiSdk;

/**
 * The card plug-in's screen tracking and a string-builder helper.
 */
public final class d_2 {

    /**
     * Sends a screen view of the named screen.
     */
    public static void k(SypiSdk sdk, String screen) {
        sdk.getMetricsTracker().screenView(screen).send();
    }

    public static StringBuilder g(String start) {
        return new StringBuilder().append(start);
    }
}
