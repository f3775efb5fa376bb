/*
 * Runnable that, unless the activity is finishing, creates a dialog with the given theme and the
 * launch_screen layout, stores it in the shared DialogHolder slot and shows it.
 */
package launchscreen;

import android.app.Activity;
import android.app.Dialog;

import com.wkt.onetravel.android.R;

public final class LaunchDialogShower implements Runnable {
    public final Activity activity;
    public final int theme;
    public final boolean immersive;

    public LaunchDialogShower(final Activity activity, final int themeId) {
        this.activity = activity;
        this.theme = themeId;
        this.immersive = false;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        DialogHolder.dialog = new Dialog(activity, theme);
        DialogHolder.dialog.setContentView(R.layout.launch_screen);
        // setCancelable(false) stops the back key from closing the dialog, leaving dismissal to
        // code such as LaunchDialogDismisser.
        DialogHolder.dialog.setCancelable(false);
        if (immersive) {
            DialogHolder.configure(DialogHolder.dialog);
        }
        if (!DialogHolder.dialog.isShowing()) {
            DialogHolder.dialog.show();
        }
    }
}
