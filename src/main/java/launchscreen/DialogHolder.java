package launchscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Shared state of the launch (splash) dialog: the activity it belongs to and the dialog that
 * LaunchDialogShower shows and LaunchDialogDismisser closes.
 */
public final class DialogHolder {

    public static WeakReference<Activity> activityRef;

    public static Dialog dialog;

    private DialogHolder() {
    }

    /** Full-screen, immersive splash: no status or navigation bar. */
    public static void configure(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
