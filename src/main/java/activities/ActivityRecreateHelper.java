package activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The activity-thread members that recreating an activity below API 28 reaches by reflection, looked
 * up once; a member that can't be found is null and the caller falls back to a plain recreate.
 */
public final class ActivityRecreateHelper {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final Class<?> activityThreadClass = classOrNull("android.app.ActivityThread");

    public static final Field threadField = fieldOrNull("mMainThread");

    public static final Field tokenField = fieldOrNull("mToken");

    /** performStopActivity(IBinder, boolean, String), from API 24. */
    public static final Method stopMethod =
            methodOrNull("performStopActivity", android.os.IBinder.class, boolean.class, String.class);

    /** performStopActivity(IBinder, boolean), before API 24. */
    public static final Method destroyMethod =
            methodOrNull("performStopActivity", android.os.IBinder.class, boolean.class);

    /** requestRelaunchActivity, which API 26 and 27 need to relaunch without the destroy race. */
    public static final Method relaunchMethod = methodOrNull("requestRelaunchActivity", android.os.IBinder.class,
            java.util.List.class, java.util.List.class, int.class, boolean.class,
            android.content.res.Configuration.class, android.content.res.Configuration.class, boolean.class,
            boolean.class);

    private ActivityRecreateHelper() {
    }

    private static Class<?> classOrNull(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    private static Field fieldOrNull(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Method methodOrNull(String name, Class<?>... parameters) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Watches the activity being recreated: once it is destroyed without having started again, its
     * pending stop is run on the old token so the activity thread does not leak it.
     */
    public static final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {

        public Object token;

        private Activity activity;

        private final int activityHash;

        private boolean started;

        private boolean destroyed;

        private boolean stopQueued;

        public RecreateCallbacks(Activity activity) {
            this.activity = activity;
            this.activityHash = activity.hashCode();
        }

        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity startedActivity) {
            if (activity == startedActivity) {
                started = true;
            }
        }

        @Override
        public void onActivityResumed(Activity resumed) {
        }

        @Override
        public void onActivityPaused(Activity paused) {
            if (destroyed && !stopQueued && !started && queueStop(token, activityHash, paused)) {
                stopQueued = true;
                token = null;
            }
        }

        @Override
        public void onActivityStopped(Activity stopped) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity gone) {
            if (activity == gone) {
                activity = null;
                destroyed = true;
            }
        }

        private static boolean queueStop(Object token, int hash, Activity paused) {
            try {
                Object oldToken = tokenField.get(paused);
                if (oldToken != token || paused.hashCode() != hash) {
                    return false;
                }
                Object activityThread = threadField.get(paused);
                handler.postAtFrontOfQueue(() -> {
                    try {
                        if (stopMethod != null) {
                            stopMethod.invoke(activityThread, oldToken, false, "AppCompat recreation");
                        } else {
                            destroyMethod.invoke(activityThread, oldToken, false);
                        }
                    } catch (Throwable e) {
                        // The activity thread refused the stop: nothing is left to clean up here.
                    }
                });
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }
}
