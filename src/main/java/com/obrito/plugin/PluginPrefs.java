/*
 * Gives access to one private SharedPreferences file, found through the singleton's application
 * context each time it is needed.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class PluginPrefs {
    public static SharedPreferences getPrefs() {
        Context context = SypiSdk.getInstance().getAppContext();
        return context.getSharedPreferences("SynchronyPlugIn.Prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, and its changes are only saved once apply or commit is
        // called on it.
        return getPrefs().edit();
    }

    public static String getString(String tag, String defaultValue) {
        return getPrefs().getString(tag, defaultValue);
    }
}
