/*
 * Builds the two rewards service requests, balance and certificates, each as a ServiceRequest with
 * the profile id enabled.
 */
package com.obrito.plugin;

public class RewardsRequests {

    public static ServiceRequest rewardsBalanceRequest() {
        ServiceRequest request = new ServiceRequest("rewards_balance_get");
        request.enableProfileId();
        return request;
    }

    public static ServiceRequest rewardsCertificatesRequest() {
        ServiceRequest request = new ServiceRequest("rewards_certificates_get");
        request.enableProfileId();
        return request;
    }
}
