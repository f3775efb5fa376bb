/*
 * Builds ServiceRequest objects for a user-ID lookup flow: two eligibility requests that send an
 * account number with either a zip code or a date of birth, and a verification request that sends
 * only a validation code.
 */
package com.obrito.plugin;

public class ApiRequests {

  public static ServiceRequest eligibilityByZip(String accountNumber, String zip) {
    ServiceRequest request = new ServiceRequest("lookup_userid_eligibility");
    request.addStringField("account_number", accountNumber);
    request.addStringField("zip_code", zip);
    // Both eligibility requests turn the FS auth flag off and attach a fingerprint, while the
    // verification request changes neither setting.
    request.setIncludeFsAuth(false);
    request.addFingerprint();
    return request;
  }

  public static ServiceRequest eligibilityByDob(String accountNumber, String dob) {
    ServiceRequest request = new ServiceRequest("lookup_userid_eligibility");
    request.addStringField("account_number", accountNumber);
    request.addStringField("dob", dob);
    request.setIncludeFsAuth(false);
    request.addFingerprint();
    return request;
  }

  public static ServiceRequest verificationByCode(String validationCode) {
    ServiceRequest request = new ServiceRequest("lookup_userid_verification");
    request.addStringField("validation_code", validationCode);
    return request;
  }
}
