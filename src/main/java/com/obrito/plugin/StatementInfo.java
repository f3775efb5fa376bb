package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Statement info holding the pdf link.
 *
 */
public class StatementInfo {


    public String pdfUrl;

    /**
     * Only the "pdf" field is read; baseUrl and today are accepted but not used.
     */
    public StatementInfo(JsonObject data, String baseUrl, String today) {
        // A missing "pdf" key gives an empty string, never null.
        pdfUrl = JsonUtils.getStringOrEmpty(data, "pdf");
    }

    /**
     * Gets pdf url.
     *
     * @return the pdf url
     */
    public String getPdfUrl() {
        return pdfUrl;
    }

    /**
     * A single statement entry.
     */
    public static class StatementDetail implements Serializable {
        public final String label;
        public final String value;
        public final String statement;
        public final String legalInsert;

        /**
         * Every field defaults to an empty string when its key is absent, so the getters never
         * return null.
         */
        public StatementDetail(JsonObject data) {
            label = JsonUtils.getStringOrEmpty(data, "label");
            value = JsonUtils.getStringOrEmpty(data, "value");
            statement = JsonUtils.getStringOrEmpty(data, "statement");
            legalInsert = JsonUtils.getStringOrEmpty(data, "legal_insert");
        }

        /**
         * Gets the label
         *
         * @return the label.
         */
        public String getLabel() {
            return label;
        }

        /**
         * @return  the statement
         */
        public String getStatement() {

            return statement;
        }
        /**
         * @return the Value.
         */
        public String getValue() {
            return value;
        }

        public String getLegalInsert() {
            return legalInsert;
        }
    }

}
