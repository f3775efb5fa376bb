package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * The temporary pass of an approval ("temp_pass"): the new card's number, CVV and expiration date
 * (yyyyMMdd), usable before the card arrives; absent fields are empty.
 */
public class TempPass {
    private final String accountNumber;
    private final String cvv;
    private final String expirationDate;

    public TempPass(JsonObject json) {
        accountNumber = JsonUtils.getStringOrEmpty(json, "account_number");
        cvv = JsonUtils.getStringOrEmpty(json, "cvv");
        expirationDate = JsonUtils.getStringOrEmpty(json, "expiration_date");
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /** The pass's card number, which registration fills in for the new account. */
    public String getValue() {
        return accountNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
