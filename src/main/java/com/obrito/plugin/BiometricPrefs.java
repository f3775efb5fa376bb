/*
 * Stores biometric settings through PluginPrefs under fixed keys: a fingerprint data string, an
 * enabled flag and an opted-out flag. It also checks whether the device can authenticate through
 * the androidx BiometricManager. Every write uses apply(), so the value is saved asynchronously.
 * The getters fall back to false or null when nothing has been stored.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class BiometricPrefs {
    public static void setFingerprintData(String fingerprint) {
        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        // Null and empty input both remove the key, so getFingerprintData then returns null.
        if (TextUtils.isEmpty(fingerprint)) {
            editor.remove("sypi.fp.yyjxmy").apply();
        } else {
            // newlines are stored as '@'
            editor.putString("sypi.fp.yyjxmy", fingerprint.replace('\n', '@')).apply();
        }
    }

    public static void setBiometricOptInDeclined(boolean declined) {
        PluginPrefs.getEditor().putBoolean("sypi.fp.kkhhif", declined).apply();
    }

    /**
     * The biometric and opt-in-declined flags use separate keys and both default to false.
     */
    public static boolean isBiometricEnabled() {
        return PluginPrefs.getPrefs().getBoolean("sypi.fp.mdiusc", false);
    }

    public static boolean isBiometricOptInDeclined() {
        return PluginPrefs.getPrefs().getBoolean("sypi.fp.kkhhif", false);
    }

    public static String getFingerprintData() {
        String value = PluginPrefs.getString("sypi.fp.yyjxmy", null);
        // A missing or empty value yields null. Every '@' is turned back into a newline, so an '@'
        // that was in the original data comes back as a newline.
        return TextUtils.isEmpty(value) ? null : value.replace('@', '\n');
    }

    public static void setBiometricEnabled(boolean enabled) {
        PluginPrefs.getEditor().putBoolean("sypi.fp.mdiusc", enabled).apply();
    }

    /**
     * Only result 0 returns true. Cases 12, 1 and 11 have no break: code 12 logs all three
     * messages, code 1 logs the last two, and each case falls through to the default, which
     * returns false.
     */
    public static boolean isBiometricAvailable(Context context) {
        final androidx.biometric.BiometricManager biometricManager = androidx.biometric.BiometricManager.from(context);
        // 0: success, 1: hardware unavailable, 11: nothing enrolled, 12: no hardware
        switch (biometricManager.canAuthenticate()) {
            case 0:
                Logger.logInfo("Sypi", "App can authenticate using biometrics.");
                return true;
            case 12:
                Logger.logInfo("Sypi", "No biometric features available on this device.");
            case 1:
                Logger.logInfo("Sypi", "Biometric features are currently unavailable.");
            case 11:
                Logger.logInfo("Sypi", "The user hasn't associated any biometric credentials with their account.");
            default:
                return false;
        }
    }
}
