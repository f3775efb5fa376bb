/*
 * Static factories for the card freeze and unfreeze service calls, each building a ServiceRequest
 * by operation name and marking it to carry the profile id. Both eligibility variants share one
 * operation name and differ only in the fields sent: cvv with dob, or ssn with zip_code. Only the
 * risk-evaluation request also adds the fingerprint.
 */
package com.obrito.plugin;

public class CreditCardRequests {
    public static ServiceRequest unfreezeRequest() {
        ServiceRequest request = new ServiceRequest("credit_card_unfreeze");
        request.enableProfileId();
        return request;
    }

    public static  ServiceRequest unfreezeEligibilityByCvv(String cvv, String dob) {
        ServiceRequest request = new ServiceRequest("credit_card_unfreeze_eligibility");
        request.enableProfileId();
        request.addStringField("cvv", cvv);
        request.addStringField("dob", dob);
        return request;
    }

    public static ServiceRequest unfreezeEligibilityBySsn(String ssn, String zipcode) {
        ServiceRequest request = new ServiceRequest("credit_card_unfreeze_eligibility");
        request.enableProfileId();
        request.addStringField("ssn", ssn);
        request.addStringField("zip_code", zipcode);
        return request;
    }

    public static ServiceRequest freezeRequest() {
        ServiceRequest request = new ServiceRequest("credit_card_freeze");
        request.enableProfileId();
        return request;
    }

    public static ServiceRequest unfreezeEvaluateRiskRequest() {
        ServiceRequest request = new ServiceRequest("credit_card_unfreeze_evaluate_risk");
        request.enableProfileId();
        request.addFingerprint();
        return request;
    }
}
