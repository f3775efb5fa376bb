/*
 * Builds ServiceRequest objects for the apply flow: step 0 applicant requests from PreFillData,
 * step 1 paperless enrollment requests, OTP request and submit calls, and a credit card apply
 * request with nested JSON. fillApplicantFields is shared by the plain and quick-screen step 0
 * requests. The static add helpers drop null or empty strings and null booleans, so missing
 * pre-fill values are left out rather than sent blank. Each builder calls setIncludeFsAuth(false),
 * and every builder except the two OTP ones also adds a fingerprint.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.Map;

public class ApplyRequestFactory {

    /**
     * Creates an apply request for step 1 carrying the paperless enrollment choice
     */
    public static ServiceRequest paperlessEnrollment(boolean optionalFlag, String memberType) {
        // These fields go straight to request.addStringField, without the empty-value check of the
        // static helper.
        ServiceRequest request = new ServiceRequest("apply");
        request.addStringField("step", "1");
        request.addStringField("member_type", memberType);
        request.addBooleanField("enroll_paperless", optionalFlag);
        request.addFingerprint();
        request.setIncludeFsAuth(false);
        return request;
    }


    /**
     * Create an apply request with the provided pre-fill data
     */
    public static ServiceRequest applyRequest(PreFillData preFillData) {
        ServiceRequest applyRequest = new ServiceRequest("apply");
        // The step 0 applicant fields come first, followed by the cart, session, site, cohort and
        // expiry fields that the quick-screen request leaves out.
        ApplyRequestFactory.fillApplicantFields(applyRequest, preFillData);
        addStringField(applyRequest, "cart_amount", preFillData.getCartAmount());
        addStringField(applyRequest, "session_id", preFillData.getSessionId());
        addStringField(applyRequest, "site_code", preFillData.getSiteCode());
        addStringField(applyRequest, "test_cohort", preFillData.getTestCohort());
        addStringField(applyRequest, "member_expiry_date", preFillData.getMemberExpiryDate());
        return applyRequest;
    }

    public static ServiceRequest quickScreenRequest(PreFillData preFillData) {
        // Same applicant fields as applyRequest, under the apply_quickscreen name and without the
        // cart and session extras.
        ServiceRequest applyRequest = new ServiceRequest("apply_quickscreen");
        ApplyRequestFactory.fillApplicantFields(applyRequest, preFillData);
        return applyRequest;
    }

    public static void fillApplicantFields(ServiceRequest applyRequest, PreFillData preFillData) {
        applyRequest.setIncludeFsAuth(false);
        applyRequest.addStringField("step", "0");
        applyRequest.addFingerprint();
        addStringField(applyRequest, "first_name", preFillData.getFirstName());
        addStringField(applyRequest, "last_name", preFillData.getLastName());
        addStringField(applyRequest, "address1", preFillData.getAddress1());
        addStringField(applyRequest, "address2", preFillData.getAddress2());
        addStringField(applyRequest, "city", preFillData.getCity());
        addStringField(applyRequest, "state", preFillData.getState());
        addStringField(applyRequest, "zip", preFillData.getZipCode());
        addStringField(applyRequest, "email", preFillData.getEmailAddress());
        addStringField(applyRequest, "phone", preFillData.getPrimaryPhone());
        // The primary phone is always sent as phone, and for a mobile number also as mobile_phone.
        // creditCardApply sends it under only one of the two keys.
        if (preFillData.isMobilePhone() == true) {
            addStringField(applyRequest, "mobile_phone", preFillData.getPrimaryPhone());
        }
        addStringField(applyRequest, "customer_id", preFillData.getCustomerId());
        addStringField(applyRequest, "rewards_number", preFillData.getRewardsNumber());
        addStringField(applyRequest, "associate_id", preFillData.getLastName2());
        addStringField(applyRequest, "annual_net_income", preFillData.getFirstName2());
        addStringField(applyRequest, "ssn_itin", preFillData.getSsn());
        addStringField(applyRequest, "dob", preFillData.getSuffix());
        addStringField(applyRequest, "finder_file_number", preFillData.getFinderFileNo());
        addStringField(applyRequest, "member_number", preFillData.getMemberNumber());
        addStringField(applyRequest, "member_type", preFillData.getMemberType());
        addStringField(applyRequest, "member_since", preFillData.getMemberSince());
    }

    public static ServiceRequest quickScreenEnrollment(boolean optionalFlag, String memberType) {
        // Same fields as paperlessEnrollment under apply_quickscreen; only the order of the auth
        // and fingerprint calls differs.
        ServiceRequest request = new ServiceRequest("apply_quickscreen");
        request.addStringField("step", "1");
        request.addStringField("member_type", memberType);
        request.addBooleanField("enroll_paperless", optionalFlag);
        request.setIncludeFsAuth(false);
        request.addFingerprint();
        return request;
    }

    public static void addStringProperty(JsonObject obj, String field, String value) {
        // TextUtils.isEmpty is true for null and for zero length, so both are skipped.
        if (TextUtils.isEmpty(value) == true) {
            return;
        }
        obj.addProperty(field, value);
    }

    public static void addBooleanProperty(JsonObject obj, String field, Boolean value) {
        // A null Boolean is skipped, so e_bill_enrollment is left out when getOptionalFlag returns
        // null.
        if (value == null) {
            return;
        }
        obj.addProperty(field, value);
    }

    public static void addStringField(ServiceRequest request, String field, String value) {
        if (TextUtils.isEmpty(value) == true) {
            return;
        }
        request.addStringField(field, value);
    }

    /**
     * Creates a request asking the backend for an OTP.
     */
    public static ServiceRequest otpRequest(String deliveryMethodId, String phoneId) {
        // Both ids are passed as given, without the empty-value check, and no fingerprint is
        // added.
        ServiceRequest request = new ServiceRequest("apply_otp_request");
        request.addStringField("delivery_method_id", deliveryMethodId);
        request.addStringField("phone_id", phoneId);
        request.setIncludeFsAuth(false);
        return request;
    }

    /**
     * Creates a request to submit an OTP value to the backend.
     */
    public static ServiceRequest otpSubmit(String otp) {
        ServiceRequest request = new ServiceRequest("apply_otp_submit");
        request.setIncludeFsAuth(false);
        // The otp value is sent as given, and no fingerprint is added.
        request.addStringField("otp", otp);
        return request;
    }


    /**
     * Creates an apply request using the provides pre-fill data for the
     * profile represented.
     */
    public static ServiceRequest creditCardApply(PreFillData preFillData) {
        ServiceRequest request = new ServiceRequest("credit_card_apply");
        request.setIncludeFsAuth(false);
        request.addFingerprint();
        // user data
        final JsonObject userData = new JsonObject();
        addStringProperty(userData, "address1", preFillData.getAddress1());
        addStringProperty(userData, "address2", preFillData.getAddress2());
        try {
            // Appending "00" scales the whole amount to cents, e.g. "52000" becomes 5200000. An
            // empty value becomes "00" and is sent as 0. A null value ("null00") or non-numeric
            // text makes the constructor throw, and the catch leaves annual_net_income out.
            BigInteger income = new BigInteger(preFillData.getFirstName2()+"00"); // default to cents
            userData.addProperty("annual_net_income", income);
        } catch (Throwable ignored) {}
        addStringProperty(userData, "city", preFillData.getCity());
        addStringProperty(userData, "dob", preFillData.getSuffix());
        addBooleanProperty(userData, "e_bill_enrollment", preFillData.getOptionalFlag());
        addStringProperty(userData, "email", preFillData.getEmailAddress());
        addStringProperty(userData, "first_name", preFillData.getFirstName());
        addStringProperty(userData, "last_name", preFillData.getLastName());
        addStringProperty(userData, "ssn_itin", preFillData.getSsn());
        addStringProperty(userData, "state", preFillData.getState());
        addStringProperty(userData, "zip", preFillData.getZipCode());
        if (preFillData.isMobilePhone() == true) {
            addStringProperty(userData, "mobile_phone", preFillData.getPrimaryPhone());
        }
        else {
            addStringProperty(userData, "phone", preFillData.getPrimaryPhone());
        }
        // Applicant details are nested under user_data, while profile and session values go under
        // sdp.
        request.addJsonField("user_data", userData);
        // profile data
        final JsonObject sdpData = new JsonObject();
        addStringProperty(sdpData, "customer_id", preFillData.getCustomerId());
        addStringProperty(sdpData, "member_type", preFillData.getMemberType());
        addStringProperty(sdpData, "rewards_number", preFillData.getRewardsNumber());
        addStringProperty(sdpData, "associate_id", preFillData.getLastName2());
        addStringProperty(sdpData, "member_number", preFillData.getMemberNumber());
        addStringProperty(sdpData, "member_since", preFillData.getMemberSince());
        addStringProperty(sdpData, "member_expiry_date", preFillData.getMemberExpiryDate());
        addStringProperty(sdpData, "site_code", preFillData.getSiteCode());
        addStringProperty(sdpData, "cart_amount", preFillData.getCartAmount());
        addStringProperty(sdpData, "test_cohort", preFillData.getTestCohort());
        addStringProperty(sdpData, "session_id", preFillData.getSessionId());
        // The extra sdp entries are added last, so a key that matches a named field above replaces
        // that value.
        for (Map.Entry<String, String> entry : preFillData.getSdpData().entrySet()) {
            sdpData.addProperty(entry.getKey(), entry.getValue());
        }
        request.addJsonField("sdp", sdpData);
        return request;
    }

}
