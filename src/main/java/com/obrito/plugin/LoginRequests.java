/*
 * Builds the login service request from the username and password, adds the pmdata JSON only when
 * it is non-null, and turns off FS auth and removes the profile id before returning it.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * Requests used during the login process
 */
public class LoginRequests {

    public static ServiceRequest createLoginRequest(String username, String password, JsonObject pmData) {
        ServiceRequest request = new ServiceRequest("login");
        request.addStringField("password", password);
        request.addStringField("user", username);
        if (pmData != null) {
            request.addJsonField("pmdata", pmData);
        }
        request.setIncludeFsAuth(false);
        request.removeProfileId();
        return request;
    }
}
