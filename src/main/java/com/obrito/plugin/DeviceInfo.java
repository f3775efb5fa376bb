/*
 * Collects the fields that identify this device and client when requests authenticate with the
 * service. The constructor loads or creates a persistent device id once, and addDeviceInfo writes
 * that id, client details, last location, OS and version data into a caller's client-info JSON
 * object.
 */
package com.obrito.plugin;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Used to provide device info when authenticating with service
 */
public final class DeviceInfo {

    public final ShopperSdk context;
    public final String deviceId;
    public final String productName;
    public final String productVersion;
    public final ClientKey client;

    public DeviceInfo(ShopperSdk context, ClientKey client, String productName, String productVersion) {
        this.context = context;
        this.client = client;
        // This runs after context is assigned, because loadDeviceId reads shared preferences
        // through that context.
        deviceId = loadDeviceId();
        this.productName = productName;
        this.productVersion = productVersion;
    }


    public int getClientVersion() {
        return client.getVersion();
    }


    public String getDeviceId() {
        return deviceId;
    }


    public String getProductName() {
        return productName;
    }


    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Returns the stored id if the key exists, otherwise makes a random UUID and saves it with
     * apply(), so later instances reuse the same value.
     */
    public final String loadDeviceId() {
        SharedPreferences prefs = context.getContext().getSharedPreferences("qbmetu.global", 0);
        String id;
        if (prefs.contains("deviceId")) {
            // The empty default is returned only if the key exists but holds no string.
            id = prefs.getString("deviceId", "");
        } else {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }

        return id;
    }

    public int getPlatformId() {
        return 10;
    }

    public int getReleaseId() {
        return 5600;
    }

    /**
     * Adds device info fields to client info
     * @param clientInfo Client Information
     */
    public void addDeviceInfo(JsonObject clientInfo) {
        // A null object is ignored rather than filled.
        if (clientInfo == null) {
            return;
        }

        clientInfo.addProperty("clienttype_id", client.getVersion());
        clientInfo.addProperty("dev_name", client.getName());
        clientInfo.addProperty("device_id", deviceId);

        double[] location = LocationTracker.getLastLocation2();
        clientInfo.addProperty("latitude", location[0]);
        clientInfo.addProperty("longitude", location[1]);
        // True only when both coordinates are -1; for example (-1, 5.0) gives false.
        clientInfo.addProperty("cd16", location[0] == -1 && location[1] == -1);

        clientInfo.addProperty("os", "android");
        clientInfo.addProperty("os_version", Build.VERSION.RELEASE);
        clientInfo.addProperty("platform_id", getPlatformId());
        clientInfo.addProperty("release_id", getReleaseId());
        clientInfo.addProperty("encrypted", "true");
        clientInfo.addProperty("app_version", SynchronyPlugIn.getAltVersionText());
        clientInfo.addProperty("sypi_version", SynchronyPlugIn.getAltVersionText());

        String visitId = context.getStorage().getVisitId();
        // The visit id is added only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(visitId)) {
            clientInfo.addProperty("visit_id", visitId);
        }
    }

}
