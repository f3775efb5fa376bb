/*
 * Static helpers that gate persistent login behind the persistentLogin feature flag. They keep two
 * booleans in the plugin's shared preferences: whether the tutorial has been seen, and whether the
 * user wants persistent login. The tutorial helpers decide when to show a dialog and record its
 * dismissal. buildLoginRequest forms the persistent-login service request.
 */
package com.obrito.plugin;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public final class PersistentLogin {

    public static boolean isPersistentLoginEnabled() {
        return SypiSdk.getInstance().getConfigManager().getFeatures().getBoolean("persistentLogin", false);
    }

    public static boolean hasSeenTutorial() {
        // With the feature off, the tutorial counts as unseen, although shouldShowTutorial still
        // returns false in that case.
        if (!isPersistentLoginEnabled()) {return false;}

        return PluginPrefs.getPrefs().getBoolean("fhsipo.sypi.login.tutorial", false);
    }

    /**
     * Stores the argument as the seen flag, which hasSeenTutorial reads back; writes are skipped
     * while the feature is off.
     */
    public static void setTutorialSeen(boolean showTutorial) {
        if (!isPersistentLoginEnabled()) {return;}

        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        // commit writes synchronously, and its result is ignored.
        editor.putBoolean("fhsipo.sypi.login.tutorial", showTutorial).commit();
    }

    public static boolean readPersistentFlag() {
        // Defaults to true, so persistent login counts as on until the user turns it off; no
        // feature check happens here.
        return PluginPrefs.getPrefs().getBoolean("fhsipo.sypi.login.pl", true);
    }

    public static void setPersistentLogin(boolean enabled) {
        if (!isPersistentLoginEnabled()) {return;}

        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        editor.putBoolean("fhsipo.sypi.login.pl", enabled).commit();
    }

    public static void onTutorialDismissed(DialogInterface dialog, int which) {
        setTutorialSeen(true);
        dialog.dismiss();
    }
    public static void showTutorial() {
        // The dialog cannot be cancelled, so OK is the only way out, and pressing it always marks
        // the tutorial as seen.
        DialogUtils.postDialogProvider(context -> new AlertDialog.Builder(SypiSdk.wrapWithTheme(context))
                .setCancelable(false)
                .setTitle(R.string.sypi_ps_login_tutorial_title)
                .setMessage(R.string.sypi_ps_login_tutorial_message)
                .setPositiveButton(R.string.sypi_ok, PersistentLogin::onTutorialDismissed)
                .create());
    }

    public static boolean shouldShowTutorial() {
        return isPersistentLoginEnabled() && !hasSeenTutorial();
    }

    public static boolean isPersistentLoginActive() {
        if (!isPersistentLoginEnabled()) {return false;}

        return readPersistentFlag();
    }

    public static ServiceRequest buildLoginRequest(String user) {
        // A null or empty user throws before any request is built.
        if (TextUtils.isEmpty(user)) {throw new IllegalArgumentException();}

        ServiceRequest serviceRequest = new ServiceRequest("login_persistent");
        serviceRequest.addStringField("user", user);
        serviceRequest.removeProfileId();
        serviceRequest.setIncludeFsAuth(false);

        return serviceRequest;
    }
}
