/*
 * Copies one authorization record from a JSON object into string fields: merchant name, date,
 * amount, transaction code and approval code. Each key is read with getStringOrEmpty, and the
 * getters return the stored strings as they are.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * The fields are public and not final, so callers can read or change them without the getters.
 */
public class AuthorizationDetails implements Serializable {

    public String merchantName;
    public String authDate;
    public String amount;
    public String tranCode;
    public String approvalCode;

    /**
     * Values are kept exactly as the JSON strings give them. Amount and date are not parsed or
     * formatted here.
     */
    public AuthorizationDetails(JsonObject authorization) {

        merchantName = JsonUtils.getStringOrEmpty(authorization, "auth_mrch_name");
        String merchantNumber = JsonUtils.getStringOrEmpty(authorization, "auth_mrch_num");
        String merchantZipcode = JsonUtils.getStringOrEmpty(authorization, "auth_mrch_zip");
        String merchantCity = JsonUtils.getStringOrEmpty(authorization, "auth_mrch_city");
        String merchantState = JsonUtils.getStringOrEmpty(authorization, "auth_mrch_state");

        authDate = JsonUtils.getStringOrEmpty(authorization, "auth_date");
        String authTime = JsonUtils.getStringOrEmpty(authorization, "time");

        amount = JsonUtils.getStringOrEmpty(authorization, "auth_amount");

        tranCode = JsonUtils.getStringOrEmpty(authorization, "auth_tran_code");

        approvalCode = JsonUtils.getStringOrEmpty(authorization, "auth_approval_code");
    }

    public String getAmount() {
        return amount;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getAuthDate() {
        return authDate;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getTranCode() {
        return tranCode;
    }
}
