/*
 * Static builders for wallet service requests. The eligibility and risk methods only build and
 * return a ServiceRequest carrying the profile id and their fields, leaving the caller to send it.
 * accountInfoRequest and idiPassRequest instead pass their request to ApiResponse.parse and wrap
 * the response in a result object. randomNonce supplies a six-character nonce for the pass
 * request.
 */
package com.obrito.plugin;

import java.security.SecureRandom;
import java.util.Random;

public class WalletRequests {

    /** request to evaluate the risk for wallets */
    public static ServiceRequest evaluateRiskRequest() {

        ServiceRequest request = new ServiceRequest("wallets_evaluate_risk");
        request.enableProfileId();
        request.addFingerprint();
        return request;
    }

    /** verify eligibility for wallets */
    public static ServiceRequest eligibilityBySsnRequest(String ssnLastFour, String zipcode) {

        // Same service as eligibilityByCvvRequest; only the fields differ, ssn and zip_code here.
        ServiceRequest request = new ServiceRequest("wallets_eligibility");
        request.enableProfileId();
        request.addStringField("ssn", ssnLastFour);
        request.addStringField("zip_code", zipcode);
        return request;
    }

    /** load the wallet account info */
    public static WalletCard accountInfoRequest() {

        ServiceRequest request = new ServiceRequest("wallet_account_info");
        request.enableProfileId();
        ApiResponse response = ApiResponse.parse(request);
        return new WalletCard(response);
    }

    /** verify eligibility for wallets */
    public static ServiceRequest eligibilityByCvvRequest(String cvv, String dob) {

        ServiceRequest request = new ServiceRequest("wallets_eligibility");
        request.enableProfileId();
        request.addStringField("cvv", cvv);
        request.addStringField("dob", dob);
        return request;
    }

    public static String randomNonce() {

        // SecureRandom chooses each of six characters from 36 symbols, giving 36^6 = 2,176,782,336
        // possible nonces.
        Random rnd = new SecureRandom();
        int count = 6;
        StringBuilder sb = new StringBuilder(count);
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int idx = 0 ; idx < count ; ++idx) {
            sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    public static IdiResult idiPassRequest(final String appPass) {

        ServiceRequest request = new ServiceRequest("get_wallets_idi_pass");
        request.enableProfileId();
        // A fresh nonce is generated on every call and is not returned, so the caller never sees
        // it.
        request.addStringField("issuer_nonce", randomNonce());
        request.addStringField("issuer_app_pass", appPass);
        // The country field is always "US".
        request.addStringField("country", "US");
        ApiResponse response = ApiResponse.parse(request);
        return new IdiResult(response);
    }
}
