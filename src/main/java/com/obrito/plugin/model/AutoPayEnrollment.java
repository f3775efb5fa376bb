package com.obrito.plugin.model;

import com.google.gson.JsonObject;
import com.obrito.plugin.BankAccount;
import com.obrito.plugin.JsonUtils;

import java.util.Date;

/**
 * An autopay enrollment: which amount is paid (and the amount in cents for OTHER_AMOUNT), from
 * which bank account, from which due date. Read from "autopay_get" and edited by the enroll and
 * modify screens.
 */
public class AutoPayEnrollment {

    public enum PaymentOption {
        MINIMUM_PAYMENT_DUE("minimum payment due"),
        STATEMENT_BALANCE("statement balance"),
        OTHER_AMOUNT("other amount");

        public final String label;

        PaymentOption(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Matches the option id the service sends ("other_amount") or the label, ignoring case;
         * null when none matches.
         */
        public static PaymentOption fromNameOrLabel(String value) {
            for (PaymentOption option : values()) {
                if (option.name().equalsIgnoreCase(value) || option.label.equalsIgnoreCase(value)) {
                    return option;
                }
            }
            return null;
        }
    }

    /**
     * The bank account of an enrollment read from the service.
     */
    public static class JsonBankAccount extends BankAccount {
        public JsonBankAccount(JsonObject json) {
            super(json);
        }
    }

    public boolean enrolled;
    public PaymentOption paymentOption;
    public String selectedOption;
    public String paymentOptionText;
    public int paymentAmount;
    public BankAccount bankAccount;
    public Date nextDueDate;

    public AutoPayEnrollment() {
    }

    public AutoPayEnrollment(AutoPayEnrollment other) {
        enrolled = other.enrolled;
        paymentOption = other.paymentOption;
        selectedOption = other.selectedOption;
        paymentOptionText = other.paymentOptionText;
        paymentAmount = other.paymentAmount;
        bankAccount = other.bankAccount;
        nextDueDate = other.nextDueDate;
    }

    public AutoPayEnrollment(JsonObject json) {
        enrolled = JsonUtils.getBoolean(json, "enrolled", false);
        selectedOption = JsonUtils.getStringOrNull(json, "payment_option");
        paymentOption = PaymentOption.fromNameOrLabel(selectedOption);
        paymentOptionText = JsonUtils.getStringOrEmpty(json, "payment_option_text");
        paymentAmount = JsonUtils.getIntegerOrZero(json, "payment_amount");
        JsonObject bank = JsonUtils.getObject(json, "bank_account");
        bankAccount = bank == null ? null : new JsonBankAccount(bank);
        Long dueDate = JsonUtils.getLong(json, "next_due_date");
        nextDueDate = dueDate == null ? null : new Date(dueDate);
    }

    public boolean isEnrolled() { return enrolled; }

    public void setEnrolled(boolean enrolled) { this.enrolled = enrolled; }

    public PaymentOption getPaymentOption() { return paymentOption; }

    public void setPaymentOption(PaymentOption paymentOption) { this.paymentOption = paymentOption; }

    public void setSelectedOption(String selectedOption) { this.selectedOption = selectedOption; }

    public String getPaymentOptionText() { return paymentOptionText; }

    public void setPaymentOptionText(String paymentOptionText) { this.paymentOptionText = paymentOptionText; }

    public int getPaymentAmount() { return paymentAmount; }

    public void setPaymentAmount(int paymentAmount) { this.paymentAmount = paymentAmount; }

    public BankAccount getBankAccount() { return bankAccount; }

    public void setBankAccount(BankAccount bankAccount) { this.bankAccount = bankAccount; }

    public Date getNextDueDate() { return nextDueDate; }

    public void setNextDueDate(Date nextDueDate) { this.nextDueDate = nextDueDate; }
}
