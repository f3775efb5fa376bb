/*
 * Static builders for edit-profile service requests. Each names an endpoint, enables the profile
 * id and then adds the fields for that step: risk evaluation, profile fetch, SSN and zip
 * eligibility, CVV and date-of-birth eligibility, and the full profile edit.
 */
package com.obrito.plugin;

public class ProfileRequests {

    public static ServiceRequest evaluateRiskRequest() {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_evaluate_risk");
        serviceRequest.enableProfileId();
        // Only the risk evaluation request attaches a fingerprint.
        serviceRequest.addFingerprint();
        return serviceRequest;
    }

    public static ServiceRequest profileRequest() {
        ServiceRequest serviceRequest = new ServiceRequest("profile");
        serviceRequest.enableProfileId();
        return serviceRequest;
    }

    public static ServiceRequest eligibilityRequest(String ssnOrItin, String zip) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_eligibility");
        serviceRequest.enableProfileId();
        // The value goes out under the ssn key whether it holds an SSN or an ITIN.
        serviceRequest.addStringField("ssn", ssnOrItin);
        serviceRequest.addStringField("zip_code", zip);
        return serviceRequest;
    }

    public static ServiceRequest editProfileRequest(ApplicantProfile profile) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile");
        serviceRequest.enableProfileId();
        serviceRequest.addStringField("first_name", profile.getFirstName());
        serviceRequest.addStringField("last_name", profile.getLastName());
        // Income is the only number field; every other profile value is sent as a string.
        serviceRequest.addNumberField("annual_net_income", profile.getAnnualNetIncome());
        serviceRequest.addStringField("email", profile.getEmail());
        serviceRequest.addStringField("address1", profile.getAddress1());
        serviceRequest.addStringField("address2", profile.getAddress2());
        serviceRequest.addStringField("city", profile.getCity());
        serviceRequest.addStringField("territory", profile.getTerritory());
        serviceRequest.addStringField("zip", profile.getZip());
        serviceRequest.addStringField("mobile_phone_number", profile.getMobilePhoneNumber());
        serviceRequest.addStringField("home_phone_number", profile.getHomePhoneNumber());
        serviceRequest.addStringField("work_phone_number", profile.getWorkPhoneNumber());
        return serviceRequest;
    }

    /**
     * Uses the same edit_profile_eligibility endpoint as eligibilityRequest, but sends cvv and dob
     * instead of ssn and zip_code.
     */
    public static ServiceRequest cvvDobRequest(String cvv, String dob) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_eligibility");
        serviceRequest.enableProfileId();
        serviceRequest.addStringField("cvv", cvv);
        serviceRequest.addStringField("dob", dob);
        return serviceRequest;
    }
}
