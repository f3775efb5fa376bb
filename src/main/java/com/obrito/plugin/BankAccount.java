/*
 * Holds one bank account's details, built empty, copied from another account, given field by
 * field, or read from a JSON object by key. The field-by-field constructor derives a nickname and
 * a masked display name. The JSON constructor delegates to it. Equality is based on the `toString`
 * text.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Model class to pull the bank information.
 */
public class BankAccount implements Serializable {


    public String bankName;
    public String bankId;
    public String accountType;
    public String accountNumber;
    public String routingNumber;
    public String nickname;
    public String displayName;

    public BankAccount() {
        // no-op constructor
    }

    /**
     * A null source leaves every field null.
     */
    public BankAccount(BankAccount other) {

        if (other != null) {

            this.bankName = other.bankName;
            this.bankId = other.bankId;
            this.accountType = other.accountType;
            this.accountNumber = other.accountNumber;
            this.routingNumber = other.routingNumber;
            this.nickname = other.nickname;
            this.displayName = other.displayName;
        }
    }

    public BankAccount(String bankName, String bankId, String accountType,
                       String accountNumber, String routingNumber, String nickname) {

        this.bankName = bankName;
        this.bankId = bankId;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
        // An empty nickname falls back to the bank name, and the masked display name is built from
        // that result.
        this.nickname = TextUtils.isEmpty(nickname) ? bankName : nickname;
        this.displayName = maskAccountNumber(this.nickname, accountNumber);
    }

    /**
     * Reads the keys "bank", "bank_id", "bank_account_type", "account_number", "routing_number"
     * and "account_nickname", in the order of the constructor's parameters.
     */
    public BankAccount(JsonObject jsonObject) {
        this(
        JsonUtils.getStringOrEmpty(jsonObject, "bank"),
        JsonUtils.getStringOrEmpty(jsonObject, "bank_id"),
        JsonUtils.getStringOrEmpty(jsonObject, "bank_account_type"),
        JsonUtils.getStringOrEmpty(jsonObject, "account_number"),
        JsonUtils.getStringOrEmpty(jsonObject, "routing_number"),
        JsonUtils.getStringOrEmpty(jsonObject, "account_nickname")
        );
    }

    /**
     * Appends the name when it is not empty, then a space and the last four digits when the number
     * is not empty. For example, ("Savings", "123456789") gives "Savings 6789", a two-digit number
     * "12" is kept whole, an empty number gives just "Savings", and an empty name gives " 6789"
     * with a leading space.
     */
    public static String maskAccountNumber(String displayName, String accountNumber) {

        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(displayName)) {
            builder.append(displayName);
        }

        int length = accountNumber.length();

        if (length > 0) {

            builder.append(" ");

            if (length > 4) {
                accountNumber = accountNumber.substring(length - 4);
            }

            builder.append(accountNumber);
        }

        return builder.toString();
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getNickname() { return nickname; }

    public String getDisplayName() { return displayName; }

    @Override
    public String toString() {
        return String.format("%s, %s, %s, %s, %s", bankName, nickname, accountType, accountNumber,
                routingNumber);
    }

    /**
     * Two accounts are equal when their `toString` texts match, so only bank name, nickname,
     * account type, account number and routing number count. `bankId` and `displayName` are
     * ignored.
     */
    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass"})
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BankAccount) {
            return this.toString().equals(obj.toString());
        }
        return false;
    }

}
