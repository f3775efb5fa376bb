package com.obrito.plugin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of one SDK session, kept apart per client and device.
 */
public class Storage {

    public final SharedPreferences prefs;

    public Storage(Application application, ClientKey clientKey, String deviceName) {
        prefs = application.getSharedPreferences("gpshopper." + clientKey + "." + deviceName, Context.MODE_PRIVATE);
    }
}
