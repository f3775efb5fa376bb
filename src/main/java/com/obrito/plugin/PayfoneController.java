package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import app.network.NetworkHelper;

public class PayfoneController {

    public final SypiSdk sessionContext;

    public fb.c_2<JsonObject> eligibilityCall;
    public boolean payfoneEligible = false;

    public PayfoneController(SypiSdk sessionContext) {
        if (sessionContext == null) {
            throw new IllegalArgumentException("arguments can not be null");
        }
        this.sessionContext = sessionContext;
    }

    public synchronized ServiceRequest buildSsnPrefillRequest(String ssn) {
        // Returns null unless an eligibility check has succeeded and the SSN is non-empty.
        if (payfoneEligible && !TextUtils.isEmpty(ssn)) {
            ServiceRequest serviceRequest = new ServiceRequest("pf_last_four_ssn");
            serviceRequest.addStringField("last_four_ssn", ssn);
            serviceRequest.addBooleanField("opt_out_prefill", Boolean.FALSE);
            serviceRequest.addFingerprint();
            return serviceRequest;
        }
        return null;
    }

    /**
     * Unlike the prefill request, this one is not prepared before it is registered.
     */
    public final ServiceRequest buildOptOutRequest() {
        ServiceRequest serviceRequest = new ServiceRequest("pf_last_four_ssn");
        serviceRequest.addBooleanField("opt_out_prefill", Boolean.TRUE);
        return serviceRequest;
    }

    public void sendPrefillOptOut() {
        ServiceRequest serviceRequest = buildOptOutRequest();
        serviceRequest.register();
    }

    public synchronized void checkEligibility() {
        // Does nothing until executeEligibilityCall has created the client.
        if (eligibilityCall == null) return;
        try {
            // The call's result is read as JSON; eligibility is granted only when the action is
            // "payfoneEligibility". Any failure is logged and leaves the flag false.
            ApiResponse response = new ApiResponse((JsonObject) ((gb.c_2) eligibilityCall).a());
            if ("payfoneEligibility".equalsIgnoreCase(response.getAction())) {
                payfoneEligible = true;
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public synchronized boolean executeEligibilityCall() {
        if (eligibilityCall == null) {
            createCallClient();
        }

        try {
            // Eligibility is reset before every attempt, so a failed or pending call never keeps
            // an earlier true.
            payfoneEligible = false;
            ((gb.c_2) eligibilityCall).c();
            return true;
        } catch (fb.b_2 e) {
            return false;
        }
    }

    public void release() {
    }

    public boolean isApplyPayfoneEnabled() {
        return NetworkHelper.readBooleanSetting(sessionContext, "applyPayfone", false);
    }

    public final synchronized void createCallClient() {
        // 15 seconds is 15000 ms, used for both timeout fields.
        int timeout = (int) TimeUnit.SECONDS.toMillis(15);
        fb.a_2 options = new fb.a_2();
        options.a = timeout;
        options.b = timeout;
        Context context = sessionContext.getAppContext();
        fb.d_2<JsonObject> builder = new fb.d_2<>(context, options);
        // These callbacks call synchronized methods on this controller. If the client runs them on
        // another thread while executeEligibilityCall still holds the lock, they wait until it
        // returns.
        builder.c = (request, authenticator) -> redirectUrlRequest((kb.h_2.a_2) request, (kb.a_2) authenticator);
        builder.d = (request, authenticator) -> authDataRequest((kb.e_2.a_2) request, (kb.a_2) authenticator);

        eligibilityCall = builder.a();
    }

    public synchronized PreFillData parseUserInfo(JsonObject data) {
        JsonObject userInfo = JsonUtils.getObject(data, "user_info");
        // A missing "user_info" object gives null. Missing individual fields come back as empty
        // strings.
        if (userInfo == null) {
            return null;
        } else {
            PreFillData preFill = new PreFillData();
            preFill.setFirstName(JsonUtils.getStringOrEmpty(userInfo, "first_name"));
            preFill.setLastName(JsonUtils.getStringOrEmpty(userInfo, "last_name"));
            preFill.setAddress1(JsonUtils.getStringOrEmpty(userInfo, "address1"));
            preFill.setAddress2(JsonUtils.getStringOrEmpty(userInfo, "address2"));
            preFill.setCity(JsonUtils.getStringOrEmpty(userInfo, "city"));
            preFill.setState(JsonUtils.getStringOrEmpty(userInfo, "state"));
            preFill.setZipCode(JsonUtils.getStringOrEmpty(userInfo, "postal_code"));
            preFill.setPrimaryPhone(JsonUtils.getStringOrEmpty(userInfo, "phone_number"));
            preFill.setSsn(JsonUtils.getStringOrEmpty(userInfo, "ssn"));
            preFill.setEmailAddress(JsonUtils.getStringOrEmpty(userInfo, "email_address"));

            return preFill;
        }
    }

    public final synchronized eb.a_2<String> requestRedirectUrl(kb.h_2.a_2 params) {
        try {
            ServiceRequest serviceRequest = new ServiceRequest("pf_target_url");
            serviceRequest.addFingerprint();
            // The param is added after addFingerprint(), unlike buildSsnPrefillRequest, which adds
            // before.
            serviceRequest.addStringField("cellular_device_ip", params.d().a);
            JsonObject json = serviceRequest.performRequest();
            String redirectUrl = JsonUtils.getStringOrNull(json, "redirect_target_url");
            // A null or empty URL is treated as a failure result, not as success.
            if (TextUtils.isEmpty(redirectUrl)) {
                return eb.a_2.b(new PluginException2("Empty redirect url"));
            } else {
                return eb.a_2.a(redirectUrl);
            }
        } catch (Exception e) {
            return eb.a_2.b(e);
        }
    }

    public final synchronized eb.a_2<JsonObject> requestAuthData(kb.e_2.a_2 request) {
        try {
            ServiceRequest serviceRequest = new ServiceRequest("pf_auth_data");
            serviceRequest.addFingerprint();
            serviceRequest.addStringField("VFP", request.e());
            JsonObject response = serviceRequest.performRequest();
            return eb.a_2.a(response);
        } catch (Exception e) {
            return eb.a_2.b(e);
        }
    }

    private eb.a_2 authDataRequest(kb.e_2.a_2 request, kb.a_2 authenticator) {
        return requestAuthData(request);
    }

    private eb.a_2 redirectUrlRequest(kb.h_2.a_2 request, kb.a_2 authenticator) {
        return requestRedirectUrl(request);
    }

}
