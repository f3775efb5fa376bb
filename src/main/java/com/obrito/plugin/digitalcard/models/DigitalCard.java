package com.obrito.plugin.digitalcard.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Card details read from JSON, with keys mapped to fields through SerializedName; cvv uses its
 * field name as the key. It is Serializable, and toString prints a masked summary with the name,
 * last four digits and expiry, hiding the CVV and full account number.
 */
public class DigitalCard implements Serializable {

    @SerializedName("account_number")
    private String accountNumber;

    private String cvv;

    @SerializedName("expiration_date")
    private String expirationDate;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_4_acct_no")
    private String last4acctNo;

    @SerializedName("last_name")
    private String lastName;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * A null part prints as "null"; firstName "Jo" with a null lastName gives "Jo null".
     */
    public String getFullName() {
        return String.format("%s %s", firstName, lastName);
    }

    public String getLast4acctNo() {
        return last4acctNo;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("\n");
        builder.append(String.format("%s : %s\n", "Display Name", getFullName()));
        builder.append(String.format("%s : **** %s\n", "Card Number", getLast4acctNo()));
        builder.append(String.format("%s : %s\n", "Validity Date", getExpirationDate()));
        // Always prints a fixed mask, never the stored CVV value.
        builder.append(String.format("%s : %s\n", "CVV", "***"));
        builder.append("\n");

        return builder.toString();
    }
}
