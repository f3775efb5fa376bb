/*
 * Holds a wallet card's holder name, network type and last four digits. A card is either built
 * empty, with createVisaCard presetting the network type, or read from an ApiResponse by field
 * name. The fields start as empty strings, so a default-built card yields empty values rather than
 * null.
 */
package com.obrito.plugin;

public class WalletCard extends JsonStringReader {

    public String firstName = "";
    public String lastName = "";
    public String networkType = "";
    public String last4 = "";
    public ApiResponse response;

    public WalletCard() {
    }

    public static WalletCard createVisaCard() {
        WalletCard card = new WalletCard();
        card.setNetworkType("VISA");
        return card;
    }

    public void setNetworkType(String request) {
        this.networkType = request;
    }

    public String getLast4() {
        return this.last4;
    }

    public String getNetworkType() {
        return this.networkType;
    }

    public ApiResponse getResponse() {
        return this.response;
    }

    /**
     * A card counts as successful only with a response whose code is exactly the string 200; a
     * card without a response is never successful.
     */
    public boolean isSuccessful() {
        return this.response != null && this.response.getCode().equals("200");
    }

    public String getFullName() {
        // Joins the names with one space, so two empty names give a single space.
        return this.firstName + " " + this.lastName;
    }

    public WalletCard(ApiResponse response) {
        this.response = response;
        readString(response, "transaction_id");
        // Each field is read from the response under its own key: first_name, last_name,
        // last_4_acct_no and network_type.
        this.firstName = this.readString(response, "first_name");
        this.lastName = this.readString(response, "last_name");
        this.last4 = this.readString(response, "last_4_acct_no");
        this.networkType = this.readString(response, "network_type");
    }
}
