package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One scheduled or processed payment of the payment activity response.
 */
public class PaymentConfirmation implements Serializable {

    public final String id;
    public final String accountId;
    public final String date;
    public final String amount;
    public final String referenceId;
    public final String confirmationNumber;
    public final String source;
    public final String description;
    public final boolean pending;

    public PaymentConfirmation(JsonObject json) {
        id = JsonUtils.getStringOrEmpty(json, "payment_id");
        accountId = JsonUtils.getStringOrEmpty(json, "account_id");
        date = JsonUtils.getStringOrEmpty(json, "payment_date");
        amount = JsonUtils.getStringOrEmpty(json, "payment_amount");
        referenceId = JsonUtils.getStringOrEmpty(json, "reference_id");
        confirmationNumber = JsonUtils.getStringOrEmpty(json, "confirmation_number");
        source = JsonUtils.getStringOrEmpty(json, "bank_name");
        description = JsonUtils.getStringOrEmpty(json, "description");
        pending = JsonUtils.getBoolean(json, "pending", false);
    }

    /**
     * Entries that are not objects are skipped; a null array gives an empty list.
     */
    public static List<PaymentConfirmation> fromArray(JsonArray array) {
        List<PaymentConfirmation> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (JsonElement element : array) {
            if (element != null && element.isJsonObject()) {
                result.add(new PaymentConfirmation(element.getAsJsonObject()));
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public String getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPending() {
        return pending;
    }
}
