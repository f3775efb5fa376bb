/*
 * Builds user registration service requests. The dob and zip variants start from the base
 * eligibility request and add one field, so they inherit its account number, disabled FS auth and
 * fingerprint. The verification request carries the one-time code, and the create request carries
 * the credentials with offers set to false.
 */
package com.obrito.plugin;

public class EligibilityRequests {
    public static ServiceRequest newEligibilityRequest(String account) {
        ServiceRequest request = new ServiceRequest("user_registration_eligibility");
        request.addStringField("account_number", account);
        request.setIncludeFsAuth(false);
        request.addFingerprint();
        return request;
    }

    public static ServiceRequest newDobEligibilityRequest(String account, String dob) {
        // Building on the base request keeps the account, the auth setting and the fingerprint the
        // same across the variants.
        ServiceRequest request = newEligibilityRequest(account);
        request.addStringField("dob", dob);
        return request;
    }

    public static ServiceRequest newVerificationRequest(String otp) {
        ServiceRequest request = new ServiceRequest("user_registration_verification");
        request.addStringField("validation_code", otp);
        return request;
    }

    public static ServiceRequest newZipEligibilityRequest(String account, String zip) {
        ServiceRequest request = newEligibilityRequest(account);
        request.addStringField("zip_code", zip);
        return request;
    }

    public static ServiceRequest newCreateAccountRequest(String username,
                                                         String password,
                                                         String email) {
        ServiceRequest request = new ServiceRequest("user_registration_create");
        request.addStringField("user_id", username);
        request.addStringField("password", password);
        request.addStringField("email", email);
        // Offers is always sent as false; no caller can choose it here.
        request.addBooleanField("offers", Boolean.FALSE);
        return request;
    }
}
