/*
 * Turns one transaction JSON object into a serializable record of string fields and a list of SKU
 * names. Scalar fields are read through JsonUtils.getStringOrEmpty. SKU names come from the
 * "sku_reference_details" array, and an entry is skipped when its name cannot be read.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionItem implements Serializable {
    public String description;
    public String date;
    public String amount;
    public String code;
    public String referenceNumber;
    public List<String> skuNames;

    public TransactionItem(JsonObject json) {
        description = JsonUtils.getStringOrEmpty(json, "transaction_description");
        date = JsonUtils.getStringOrEmpty(json, "transaction_date");
        amount = JsonUtils.getStringOrEmpty(json, "transaction_amount");
        JsonUtils.getStringOrEmpty(json, "merchant_account_number");
        code = JsonUtils.getStringOrEmpty(json, "transaction_code");
        referenceNumber = JsonUtils.getStringOrEmpty(json, "reference_number");
        skuNames = new ArrayList<>();
        // A missing array falls back to an empty one, so the list is empty but never null.
        for (JsonElement skuElement : JsonUtils.getArrayOrDefault(json, "sku_reference_details", new JsonArray())) {
            try {
                // An entry that is not an object, has no "name", or has a name that cannot be read
                // as a string throws here. The catch skips it, and reading goes on with the next
                // entry.
                String sku = skuElement.getAsJsonObject().get("name").getAsString();
                skuNames.add(sku);
            } catch (Throwable ignored) {
                // entries without a usable name are skipped
            }
        }
    }

    public String getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getSkuNames() {
        return skuNames;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

}
