/*
 * Builds digital-card service requests and reads their replies. The eligibility request carries
 * the profile id and a fingerprint. Both verification requests use the same
 * "digital_card_verification" name and differ only in their fields: ssn with zip_code, or cvv with
 * dob. parseDigitalCard maps the response JSON to a DigitalCard with Gson.
 */
package com.obrito.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obrito.plugin.digitalcard.models.DigitalCard;

public class DigitalCardRequests {
    public static ServiceRequest newEligibilityRequest() {
        ServiceRequest r = new ServiceRequest("digital_card_eligibility");
        r.enableProfileId();
        r.addFingerprint();
        return r;
    }

    public static ServiceRequest newVerificationRequest(String ssn,
                                                        String zip) {
        ServiceRequest r = new ServiceRequest("digital_card_verification");
        r.enableProfileId();
        r.addStringField("ssn", ssn);
        r.addStringField("zip_code", zip);
        return r;
    }

    public static ServiceRequest newCvvVerificationRequest(String cvv,
                                                           String dob) {
        ServiceRequest r = new ServiceRequest("digital_card_verification");
        r.enableProfileId();
        r.addStringField("cvv", cvv);
        r.addStringField("dob", dob);
        return r;
    }

    /**
     * Any failure reading or mapping the JSON is logged and returns null, so callers must handle
     * null.
     */
    public static DigitalCard parseDigitalCard(ApiResponse response) {
        try {
            JsonObject json = response.getJson();
            return new Gson().fromJson(json, DigitalCard.class);
        } catch(Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
