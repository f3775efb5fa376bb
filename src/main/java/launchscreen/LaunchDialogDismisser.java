/*
 * Runnable that dismisses the shared launch dialog when it is showing, unless the activity is
 * finishing or destroyed, and then clears the shared reference. A missing or hidden dialog is left
 * untouched.
 */
package launchscreen;

import android.app.Activity;

public final class LaunchDialogDismisser implements Runnable {
    public final Activity activity;

    public LaunchDialogDismisser(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (DialogHolder.dialog == null || !DialogHolder.dialog.isShowing()) {
            return;
        }
        final boolean isDestroyed = activity.isDestroyed();
        if (!activity.isFinishing() && !isDestroyed) {
            DialogHolder.dialog.dismiss();
        }
        DialogHolder.dialog = null;
    }
}
