/*
 * Holds the server's OTP options response as parsed by Gson in
 * OtpRequestFactory.parseDeliveryOptions. It carries a success flag, error fields, the next step,
 * a user message and two arrays of MethodOrOption, one for delivery methods and one for phone
 * numbers. Field names follow the JSON keys, so renaming one changes what Gson fills. Being
 * Serializable lets the option arrays be stored in a view's saved Bundle.
 */
package com.obrito.plugin.otp;

import java.io.Serializable;

public class OtpPhoneAndDeliveryMethods implements Serializable {
    private Boolean success;
    private String error_status;
    private MethodOrOption[] delivery_methods;
    private MethodOrOption[] phone_options;
    private String errors, next_step, user_message;

    // Selectable phone number or delivery method shown in the UI
    public static class MethodOrOption implements Serializable {
        /**
         * Filled from the id and label keys; the id is what is sent to the server, and the label
         * is shown on the radio button.
         */
        public String id, label;

        public MethodOrOption() {
        }

        public MethodOrOption(String id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MethodOrOption that = (MethodOrOption) o;

            // Options without an id or label never equal another instance
            if (id == null || !id.equals(that.id)) return false;
            return label != null && label.equals(that.label);
        }

        public String getLabel() {
            return label;
        }

        public String getMethodId() {
            return id;
        }

    }

    /**
     * Boxed, so it stays null when the key is absent from the JSON.
     */
    public Boolean isSuccess() {
        return success;
    }

    public String getErrorStatus() {
        return error_status;
    }

    public MethodOrOption[] getDeliveryMethods() {
        return delivery_methods;
    }

    public MethodOrOption[] getPhoneNumbers() {
        return phone_options;
    }

    public String getErrors() {
        return errors;
    }

    public String getNextStep() {
        return next_step;
    }

    public String getUserMessage() {
        return user_message;
    }
}
