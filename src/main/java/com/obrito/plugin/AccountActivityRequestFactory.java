/*
 * Builds a request for the account_activity service that carries the profile ID, the account
 * number, the billing cycle and a numeric pagination offset.
 */
package com.obrito.plugin;

public class AccountActivityRequestFactory {

    public static ServiceRequest createAccountActivityRequest(String accountNumber, String billingCycle, int offset) {
        // set up request
        ServiceRequest request = new ServiceRequest("account_activity");
        request.enableProfileId();
        request.addStringField("accountID", accountNumber);
        request.addStringField("bill_cycle", billingCycle);
        request.addNumberField("pagination", offset);

        return request;
    }
}
