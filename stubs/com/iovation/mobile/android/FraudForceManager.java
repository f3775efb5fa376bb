// Stand-in for the iovation FraudForce SDK's FraudForceManager (not served by the registries here):
// initialize keeps the application context, refresh re-reads the device description, and
// getBlackbox gives it as the opaque Base64 "blackbox" the plug-in sends as device_fingerprint.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class FraudForceManager {
    private static final FraudForceManager INSTANCE = new FraudForceManager();

    private Context context;
    private String blackbox;

    private FraudForceManager() {
    }

    public static FraudForceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        refresh(this.context);
    }

    public synchronized void refresh(Context context) {
        String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|"
                + context.getPackageName();
        blackbox = Base64.encodeToString(device.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public synchronized String getBlackbox(Context context) {
        if (blackbox == null) {
            refresh(context);
        }
        return blackbox;
    }
}
