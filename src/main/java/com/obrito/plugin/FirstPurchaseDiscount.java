package com.obrito.plugin;

import com.google.gson.JsonObject;

/**
 * The first-purchase discount of an approval ("first_purchase_discount"); absent fields are empty.
 */
public class FirstPurchaseDiscount {
    private final String rewardCode;
    private final String rewardNumber;
    private final String serialNumber;
    private final String expirationDate;

    public FirstPurchaseDiscount(JsonObject json) {
        rewardCode = JsonUtils.getStringOrEmpty(json, "reward_code");
        rewardNumber = JsonUtils.getStringOrEmpty(json, "reward_number");
        serialNumber = JsonUtils.getStringOrEmpty(json, "serial_number");
        expirationDate = JsonUtils.getStringOrEmpty(json, "expiration_date");
    }

    public String getRewardCode() {
        return rewardCode;
    }

    public String getRewardNumber() {
        return rewardNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
