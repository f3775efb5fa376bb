package theme;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * The app's night mode as MainApplication sets it: each registered delegate applies
 * defaultNightMode through AppCompat, which reapplies it to every live activity.
 */
public final class NightModeDelegate {

    public static int defaultNightMode = AppCompatDelegate.getDefaultNightMode();

    public static final Object delegatesLock = new Object();

    /** AppCompat's delegate, held strongly here so its weak entry stays live. */
    private static final NightModeDelegate APP_COMPAT = new NightModeDelegate();

    public static final List<WeakReference<NightModeDelegate>> activeDelegates =
            Collections.singletonList(new WeakReference<>(APP_COMPAT));

    public void applyNightMode() {
        AppCompatDelegate.setDefaultNightMode(defaultNightMode);
    }
}
