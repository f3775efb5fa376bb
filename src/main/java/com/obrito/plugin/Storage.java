package com.obrito.plugin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Preferences of one SDK session, kept apart per client and device.
 */
public class Storage {

    public final SharedPreferences prefs;

    /** Id of the current visit: a new one starts when the host comes back after a pause. */
    public String visitId = "";
    public boolean paused = true;

    public Storage(Application application, ClientKey clientKey, String deviceName) {
        prefs = application.getSharedPreferences("gpshopper." + clientKey.getVersion() + "." + deviceName, Context.MODE_PRIVATE);
    }

    public synchronized String getVisitId() {
        return visitId;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        if (paused) {
            visitId = UUID.randomUUID().toString();
            paused = false;
        }
    }
}
