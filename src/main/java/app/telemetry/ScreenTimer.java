/*
 * Watches the screen orientation of the current activity and logs each change as an orientation
 * event. OrientationWatcher reads the orientation from the activity held by the weak reference and
 * compares it with the shared static orientation field. On a change it stores the new value and
 * calls reportOrientation, which wraps it in a PayloadEnvelope tagged with the session ids and
 * enqueues it with the session manager.
 */
package app.telemetry;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class ScreenTimer {

    public static final Object lock = new Object();
    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    public static WeakReference<Activity> currentActivity;
    public static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static final OrientationWatcher orientationWatcher = new OrientationWatcher();

    public static void reportOrientation() {

        // Any value other than portrait, including the undefined starting value, is reported as
        // landscape.
        Orientation orientation = (ScreenTimer.orientation == Configuration.ORIENTATION_PORTRAIT ? Orientation.PORTRAIT : Orientation.LANDSCAPE);

        UbaSessionManager manager = UbaSessionManager.getInstance();
        long pid = manager.loadTimestamp(Looper.getMainLooper().getThread().getId());
        // Nothing is logged while the manager is suspended.
        if (manager.suspended) return;
        long timestamp = System.currentTimeMillis();

        PayloadEnvelope entry = new PayloadEnvelope();
        entry.setTimestamp(timestamp);
        entry.setSessionId(manager.sessionId);
        entry.bundleSessionId = manager.ubaSessionId;
        entry.type = EventType.ORIENTATION;
        entry.setPid(pid);

        OrientationPayload payload = new OrientationPayload();
        payload.orientation = orientation.label;
        payload.timestamp = timestamp;
        entry.setPayload(payload);
        manager.enqueue(entry);
    }

    public static final class OrientationWatcher implements Runnable {

        @Override
        public void run() {
            try {
                WeakReference<Activity> ref = currentActivity;
                // The weak reference yields null once the activity has been collected, and then
                // nothing is compared or reported.
                Activity activity = ref.get();
                if (activity == null) return;
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                // A report is enqueued only when the orientation differs from the last stored one,
                // not on every run.
                if (orientation == currentOrientation) return;
                // The field must be updated before reporting, because reportOrientation reads the
                // stored value.
                orientation = currentOrientation;
                reportOrientation();
            } catch (Exception e) {
                // An exception is recorded with code 8 and does not propagate out of run.
                UbaSessionManager.getInstance().recordError(8, e.getMessage());
            }
        }
    }

}
