/*
 * Base request that adds session data to every call and updates session state from every response.
 * performRequest attaches the authorization key, optional device fingerprint and profile id,
 * fs_auth and user state, runs the call synchronously, then stores any new session key and state.
 * A "session_timeout" error status logs the user out; any other response goes to the session
 * manager and either refreshes or pauses the session timer. run() sends the request and routes
 * exceptions to handleFailure, and register() passes this Runnable to ShopperSdk.execute.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.iovation.mobile.android.FraudForceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for plugin service requests
 */
public class ServiceRequest extends RequestBuilder<JsonObject> implements Runnable {

    /**
     * Responses from these endpoints pause the session helper instead of refreshing the session
     * timer; for example "search" pauses while any other endpoint updates the timer.
     */
    public static final Set<String> SESSION_FREE_ENDPOINTS = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(
                    "fetch_config",
                    "search",
                    "fetch_perk_code",
                    "tracking_events",
                    "device_profile_save"
            )
    ));

    public boolean includeFsAuth = true;
    public boolean needsFingerprint = false;
    public boolean needsProfileId = true;

    public ServiceRequest(String endpoint) {
        this(SypiSdk.getInstance(), endpoint);
    }

    public ServiceRequest(SypiSdk manager, String endpoint) {
        super(manager.getSdkState().getSession(), endpoint);
    }

    public void setIncludeFsAuth(boolean includeFsAuth) {
        this.includeFsAuth = includeFsAuth;
    }

    /**
     * Reads the SypiSdk singleton, not the manager passed to the constructor, for metrics, profile
     * id and e-statement label.
     */
    @Override
    public JsonObject buildClientInfo() {
        JsonObject clientInfo = super.buildClientInfo();

        SypiSdk manager = SypiSdk.getInstance();
        manager.getMetricsTracker().addSessionProperties(clientInfo);

        String profileId = manager.getSessionManager().getProfileId();
        clientInfo.addProperty("estatement_status", manager.getEStatementPresenter().getDeliveryTypeLabel());

        if (!TextUtils.isEmpty(profileId)) {
            clientInfo.addProperty("gps_syf_profileid", profileId);
        }

        return clientInfo;
    }

    public final void handleSuccess(JsonObject data) {

    }

    public final void handleFailure(Exception e) {

    }

    public void handleEvent(LegacyScreen event) {
    }

    @Override
    public void run() {
        try {
            sendRequest();
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    /**
     * When called on the main thread it only marks the fingerprint as pending, and performRequest
     * adds it later if that runs off the main thread.
     */
    public void addFingerprint() {
        // do not collect fingerprint on MainThread
        if (MainThread.isMainThread()) {
            needsFingerprint = true;
            return;
        } else {
            needsFingerprint = false;
        }
        String blackBox = FraudForceManager.getInstance().getBlackbox(SypiSdk.getInstance().getAppContext());
        addStringField("device_fingerprint", blackBox);
    }

    public void enableProfileId() {
        needsProfileId = true;
    }

    public final void addProfileId() {
        String profileId = SypiSdk.getInstance().getSessionManager().getProfileId();
        if (!TextUtils.isEmpty(profileId)) {
            addStringField("gps_syf_profileid", profileId);
        }
    }

    /**
     * Clearing the flag as well as the key keeps performRequest from adding the profile id again.
     */
    public void removeProfileId() {
        if (clientInfo.has("gps_syf_profileid")) {
            clientInfo.remove("gps_syf_profileid");
        }
        needsProfileId = false;
    }

    public JsonObject performRequest() throws PluginException2 {
        SypiSdk manager = SypiSdk.getInstance();
        SessionManager2 session = manager.getSessionManager();

        // The header is set only when a session key exists.
        if (!TextUtils.isEmpty(session.getSessionKey())) {
            addHeader("authorization", session.getSessionKey());
        }

        if (needsFingerprint) {
            addFingerprint();
        }

        if (needsProfileId) {
            addProfileId();
        }

        JsonObject fsAuth = session.getFsAuthJson();
        // fs_auth is sent only when includeFsAuth is on and the session has an fs_auth object.
        if (includeFsAuth && fsAuth != null) {
            addJsonField("fs_auth", fsAuth);
        }

        JsonObject userInfo = session.getUserInfo();
        if (userInfo != null) {
            clientInfo.add("state", userInfo);
        }

        ResponseData response = executeSync();

        // If the response carries authorization headers, the first one becomes the new session
        // key, even when the body turns out invalid.
        List<String> sessionKey = response.getHeaders().get("authorization");
        if (sessionKey != null && !sessionKey.isEmpty()) {
            session.setSessionKey(sessionKey.get(0));
        }

        JsonObject responseJson = response.getJson();

        if (responseJson == null) {
            // A missing or unparseable body is raised as an error, so session state below is
            // updated only for valid JSON.
            throw new PluginException2("Invalid JSON");
        }

        JsonObject state = JsonUtils.getObject(responseJson, "state");
        if (state != null) {
            session.setUserInfo(state);
        }

        String errorStatus = JsonUtils.getStringOrEmpty(responseJson, "error_status");

        // The error status is compared without regard to case; any other value, an empty one
        // included, counts as an authenticated response.
        if ("session_timeout".equalsIgnoreCase(errorStatus)) {
            manager.logOutIfSessionExpired();
        } else {
            session.onAuthResponse(responseJson);
            if (!SESSION_FREE_ENDPOINTS.contains(endpoint)) {
                manager.getSessionHelper().updateSessionTimer();
            } else {
                manager.getSessionHelper().pause();
            }
        }

        return responseJson;
    }

    public final void sendRequest() throws Exception {
        handleSuccess(performRequest());
    }

    public void register() {
        ShopperSdk.execute(this);
    }

}
