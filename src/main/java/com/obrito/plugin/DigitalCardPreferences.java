/*
 * Keeps two pairs of fingerprint strings in the plugin's shared preferences: keys c and d when
 * hasCard is true, and keys s and z otherwise. Getters return an empty string for a missing key,
 * and each has-check needs both values of its pair to be non-empty.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class DigitalCardPreferences {
    /**
     * hasCard picks which pair is written; apply commits asynchronously.
     */
    public void saveFingerprints(boolean hasCard, String primary, String secondary)  {
        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        if(hasCard) {
            editor.putString("sypi.dc.fp.c", primary);
            editor.putString("sypi.dc.fp.d", secondary);
        } else {
            editor.putString("sypi.dc.fp.s", primary);
            editor.putString("sypi.dc.fp.z", secondary);
        }
        editor.apply();
    }

    /**
     * Both values must be non-empty; a single stored value counts as no fingerprints.
     */
    public boolean hasCardFingerprints() {
        String fp1 = getCardFingerprintC();
        String fp2 = getCardFingerprintD();
        return !TextUtils.isEmpty(fp1) && !TextUtils.isEmpty(fp2);
    }

    public String getCardFingerprintC() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("sypi.dc.fp.c", "");
    }

    public String getCardFingerprintD() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("sypi.dc.fp.d", "");
    }

    public String getSsnFingerprint() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("sypi.dc.fp.s", "");
    }

    public String getZipFingerprint() {
        SharedPreferences prefs = getPreferences();
        return prefs.getString("sypi.dc.fp.z", "");
    }

    public SharedPreferences getPreferences() {
        return PluginPrefs.getPrefs();
    }

    public boolean hasSsnZipFingerprints() {
        String ssnFp = getSsnFingerprint();
        String zipFp = getZipFingerprint();
        return !TextUtils.isEmpty(ssnFp) && !TextUtils.isEmpty(zipFp);
    }

    /**
     * Stores an empty string instead of removing the key, which still makes hasSsnZipFingerprints
     * false.
     */
    public void clearZipFingerprint() {
        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        editor.putString("sypi.dc.fp.z", "");
        editor.apply();
    }

    /**
     * Removes only the pair chosen by hasCard; the getters then fall back to "".
     */
    public void clearFingerprints(boolean hasCard) {
        SharedPreferences.Editor editor = PluginPrefs.getEditor();
        if(hasCard) {
            editor.remove("sypi.dc.fp.c");
            editor.remove("sypi.dc.fp.d");
        } else {
            editor.remove("sypi.dc.fp.s");
            editor.remove("sypi.dc.fp.z");
        }
        editor.apply();
    }
}
