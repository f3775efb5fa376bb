package com.obrito.plugin.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrito.plugin.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The card account's summary as the account and snapshot services return it.
 */
public class Account {
    public final String accountId;
    public final String accountType;
    public final String cardArtLabel;
    public final String firstName;
    public final String currentBalance;
    public final String availableCredit;
    public final String minPaymentDue;
    public final String paymentDueDate;
    public final boolean pastDue;
    public final boolean frozen;

    public Account(JsonObject json) {
        accountId = JsonUtils.getStringOrEmpty(json, "account_id");
        accountType = JsonUtils.getStringOrNull(json, "account_type");
        cardArtLabel = JsonUtils.getStringOrEmpty(json, "card_art_label");
        firstName = JsonUtils.getStringOrEmpty(json, "first_name");
        currentBalance = JsonUtils.getStringOrEmpty(json, "current_balance");
        availableCredit = JsonUtils.getStringOrEmpty(json, "available_credit");
        minPaymentDue = JsonUtils.getStringOrEmpty(json, "minimum_payment_due");
        paymentDueDate = JsonUtils.getStringOrEmpty(json, "payment_due_date");
        pastDue = JsonUtils.getBoolean(json, "past_due", false);
        frozen = JsonUtils.getBoolean(json, "frozen", false);
    }

    public Account(Account other) {
        accountId = other.accountId;
        accountType = other.accountType;
        cardArtLabel = other.cardArtLabel;
        firstName = other.firstName;
        currentBalance = other.currentBalance;
        availableCredit = other.availableCredit;
        minPaymentDue = other.minPaymentDue;
        paymentDueDate = other.paymentDueDate;
        pastDue = other.pastDue;
        frozen = other.frozen;
    }

    /**
     * The snapshot lists the user's accounts under "accounts".
     */
    public static List<Account> parseSnapshotData(JsonObject snapshot) {
        List<Account> accounts = new ArrayList<>();
        JsonArray array = JsonUtils.getArray(snapshot, "accounts");
        if (array != null) {
            for (JsonElement element : array) {
                if (element.isJsonObject()) {
                    accounts.add(new Account(element.getAsJsonObject()));
                }
            }
        }
        return accounts;
    }

    public String getAccountId() { return accountId; }

    public String getAccountType() { return accountType; }

    public String getCardArtLabel() { return cardArtLabel; }

    public String getFirstName() { return firstName; }

    public String getCurrentBalance() { return currentBalance; }

    public String getAvailableCredit() { return availableCredit; }

    public String getMinPaymentDue() { return minPaymentDue; }

    public String getPaymentDueDate() { return paymentDueDate; }

    public boolean isPastDue() { return pastDue; }

    public boolean isFrozen() { return frozen; }
}
