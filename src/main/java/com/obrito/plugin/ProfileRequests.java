package com.obrito.plugin;

/**
 * Static builders for profile service calls. Every request carries the profile id.
 */
public class ProfileRequests {

    public static ServiceRequest evaluateRiskRequest() {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_evaluate_risk");
        serviceRequest.enableProfileId();
        // Only the risk check adds the device fingerprint. The other profile calls go without it.
        serviceRequest.addFingerprint();
        return serviceRequest;
    }

    public static ServiceRequest profileRequest() {
        ServiceRequest serviceRequest = new ServiceRequest("profile");
        serviceRequest.enableProfileId();
        return serviceRequest;
    }

    /**
     * The caller's SSN or ITIN is sent under the single "ssn" key.
     */
    public static ServiceRequest eligibilityRequest(String ssnOrItin, String zip) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_eligibility");
        serviceRequest.enableProfileId();
        serviceRequest.addParameter("ssn", ssnOrItin);
        serviceRequest.addParameter("zip_code", zip);
        return serviceRequest;
    }

    /**
     * Every profile field is sent on each edit, not just the changed ones. The profile must be
     * non-null.
     */
    public static ServiceRequest editProfileRequest(ApplicantProfile profile) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile");
        serviceRequest.enableProfileId();
        serviceRequest.addParameter("first_name", profile.getFirstName());
        serviceRequest.addParameter("last_name", profile.getLastName());
        serviceRequest.addParameter("annual_net_income", profile.getAnnualNetIncome());
        serviceRequest.addParameter("email", profile.getEmail());
        serviceRequest.addParameter("address1", profile.getAddress1());
        serviceRequest.addParameter("address2", profile.getAddress2());
        serviceRequest.addParameter("city", profile.getCity());
        serviceRequest.addParameter("territory", profile.getTerritory());
        serviceRequest.addParameter("zip", profile.getZip());
        serviceRequest.addParameter("mobile_phone_number", profile.getMobilePhoneNumber());
        serviceRequest.addParameter("home_phone_number", profile.getHomePhoneNumber());
        serviceRequest.addParameter("work_phone_number", profile.getWorkPhoneNumber());
        return serviceRequest;
    }

    /**
     * Uses the same service name as eligibilityRequest, but sends cvv and dob in place of ssn and
     * zip.
     */
    public static ServiceRequest cvvDobRequest(String cvv, String dob) {
        ServiceRequest serviceRequest = new ServiceRequest("edit_profile_eligibility");
        serviceRequest.enableProfileId();
        serviceRequest.addParameter("cvv", cvv);
        serviceRequest.addParameter("dob", dob);
        return serviceRequest;
    }
}
