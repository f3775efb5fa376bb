/*
 * Builds ServiceRequest objects for password reset. There are eligibility checks keyed on the user
 * id, optionally with date of birth or zip code, a verification step that sends a code, and a
 * password update. Each call returns a new request for the caller to send.
 */
package com.obrito.plugin;

public class PasswordResetRequests
{

    public static ServiceRequest newEligibilityRequest(String userId)
    {
        ServiceRequest request = new ServiceRequest("password_reset_eligibility");
        request.addStringField("user_id", userId);
        // Eligibility requests leave out FS auth; the dob and zip variants build on this request
        // and inherit that setting and the fingerprint.
        request.setIncludeFsAuth(false);
        request.addFingerprint();
        return request;
    }

    public static ServiceRequest eligibilityWithDob(String username, String dob)
    {
        ServiceRequest request = newEligibilityRequest(username);
        request.addStringField("dob", dob);
        return request;
    }

    public static ServiceRequest eligibilityWithZip(String username, String zipCode)
    {
        ServiceRequest request = newEligibilityRequest(username);
        request.addStringField("zip_code", zipCode);
        return request;
    }

    public static ServiceRequest verificationRequest(String challengeKey)
    {
        ServiceRequest request = new ServiceRequest("password_reset_verification");
        // Only the code is sent here; no user id or fingerprint is added.
        request.addStringField("validation_code", challengeKey);
        return request;
    }

    public static ServiceRequest passwordUpdateRequest(String userName, String password)
    {
        ServiceRequest request = new ServiceRequest("password_reset_update");
        request.addFingerprint();
        request.addStringField("user_id", userName);
        request.addStringField("password", password);
        return request;
    }
}
