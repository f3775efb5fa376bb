/*
 * Statement delivery choices, each carrying an API string equal to its own constant name.
 */
package com.obrito.plugin;

/**
 * Possible statement mailing methods
 */
public enum StatementDeliveryType {

    PAPER("PAPER"),
    ELECTRONIC("ELECTRONIC"),
    ELECTRONIC_AND_PAPER("ELECTRONIC_AND_PAPER");

    public String apiValue;

    StatementDeliveryType(String apiValue) {
        this.apiValue = apiValue;
    }

    public String getApiValue() {
        return apiValue;
    }
}
