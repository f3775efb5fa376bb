/*
 * Builds server requests for saving the device profile, plus a helper that reads the current time
 * as an int.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class DeviceProfileRequests {

    /**
     * Builds a "device_profile_save" request whose "supplemental" JSON object carries the given
     * device id under "gcm_android_reg_id".
     */
    public static RequestBuilder createDeviceProfileRequest(ShopperSdk client, String gcmDeviceId) {
        JsonObject supplemental = new JsonObject();
        String androidDeviceId = gcmDeviceId;
        RequestBuilder request = new RequestBuilder(client, "device_profile_save");

        supplemental.addProperty("gcm_android_reg_id", androidDeviceId);
        request.addJsonField("supplemental", supplemental);

        return request;
    }

    // Milliseconds truncated to int
    public static int currentTimeMillisAsInt() {
        return (int) System.currentTimeMillis();
    }

}
