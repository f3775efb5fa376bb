/*
 * Holds the state of one payment being set up: payment options, bank accounts, candidate and
 * chosen dates, amount in cents and the selected bank. The JSON constructor fills options, banks,
 * the minimum due and the due date from a payment-options response. Setters and loadBankAccounts
 * update the state, and isPaymentReady checks that a bank, a date and a positive amount are all
 * set. Dates are parsed as MM/dd/yyyy and displayed as MMM d, yyyy, both in the US locale.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentSummary {

    public static String COMPACT_DATE_PATTERN = "yyyyMMdd";
    public static String SLASH_DATE_PATTERN = "MM/dd/yyyy";
    public static String DISPLAY_DATE_PATTERN = "MMM d, yyyy";

    public List<SelectionOption> paymentOptions;
    public List<BankAccount> bankAccounts;
    public List<Date> scheduledDates;

    public int selectedOptionIndex = 0;
    /**
     * Amount in whole cents; getPaymentAmount converts it to currency units.
     */
    public int paymentAmountCents = 0;
    /**
     * Value of the option whose identifier is "minimum_payment_due", or 0 when none matches.
     */
    public int minimumPaymentDue;
    public String accountName;
    public Date scheduledDate;
    public Date dueDate;
    /**
     * Compared case-insensitively against bank ids.
     */
    public String selectedBankName;

    public PaymentSummary() {
        paymentOptions = new ArrayList<>();
        bankAccounts = new ArrayList<>();
        scheduledDates = new ArrayList<>();
    }

    public PaymentSummary(JsonObject paymentOptionsResponse) {
        paymentOptions = new ArrayList<>();
        bankAccounts = new ArrayList<>();
        scheduledDates = new ArrayList<>();

        // Each missing key leaves its list empty.
        if (paymentOptionsResponse.has("payment_options")) {
            // get the payment options
            JsonArray optionsArray = paymentOptionsResponse.getAsJsonArray("payment_options");
            for (int index = 0; index < optionsArray.size(); index++) {
                SelectionOption option = new SelectionOption(optionsArray.get(index).getAsJsonObject());
                paymentOptions.add(option);

                // Compared case-insensitively; if several options match, the last one wins.
                if ("minimum_payment_due".equalsIgnoreCase(option.getIdentifier())) {
                    minimumPaymentDue = option.getValue();
                }
            }
        }

        if (paymentOptionsResponse.has("available_banks")) {
            // get the available bank accounts
            JsonArray banksArray = paymentOptionsResponse.getAsJsonArray("available_banks");
            for (int index = 0; index < banksArray.size(); index++) {
                BankAccount bank = new BankAccount(banksArray.get(index).getAsJsonObject());
                bankAccounts.add(bank);
            }
        }

        // set the due date
        // A missing or null due date leaves dueDate unset.
        setDueDateFromString(JsonUtils.getStringOrNull(paymentOptionsResponse, "payment_due_date"));
    }

    public int getPaymentAmountCents() {
        return paymentAmountCents;
    }

    public void setScheduledDate(Date date) {
        scheduledDate = date;
    }

    public String getAccountName() {
        return accountName;
    }

    public Date getScheduledDate() {
        // Falls back to the current time and stores it, so after this call the field is set and
        // isPaymentReady no longer fails on the date.
        if (scheduledDate == null) {
            scheduledDate = new Date(System.currentTimeMillis());
        }
        return scheduledDate;
    }

    public BigDecimal getPaymentAmount() {
        // movePointLeft(2) turns cents into units, so 1234 becomes 12.34.
        return new BigDecimal(getPaymentAmountCents()).movePointLeft(2);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getDueDateText() {
        return formatDisplayDate(getDueDate());
    }

    public int getMinimumPaymentDue() {
        return minimumPaymentDue;
    }

    public List<Date> getScheduledDates() {
        return scheduledDates;
    }

    public List<SelectionOption> getPaymentOptions() {
        return paymentOptions;
    }

    public String getScheduledDateText() {
        return formatDisplayDate(getScheduledDate());
    }

    public BankAccount findSelectedBank() {
        // Returns null when no bank is selected, the list is empty or no id matches.
        if (!TextUtils.isEmpty(selectedBankName) && !bankAccounts.isEmpty()) {
            for (BankAccount bank : bankAccounts) {
                if (bank.getBankId().equalsIgnoreCase(selectedBankName)) {
                    return bank;
                }
            }
        }
        // selected bank name is not specified or not found, return null
        return null;
    }

    public String getSelectedBankName() {
        return selectedBankName;
    }

    public int getSelectedOptionIndex() {
        return selectedOptionIndex;
    }

    /**
     * Decimal text, so 2 gives "2".
     */
    public String getSelectedOptionIndexText() {
        return Integer.toString(selectedOptionIndex);
    }

    public boolean isPaymentReady() {
        // Reads the field directly, so an unset date fails here even though getScheduledDate would
        // supply a default. A zero or negative amount is not ready.
        return !TextUtils.isEmpty(selectedBankName) && scheduledDate != null &&
                paymentAmountCents > 0;
    }

    /**
     * The other banks keep their relative order, and nothing changes when no selected bank is
     * found.
     */
    public void moveSelectedBankToFront() {
        BankAccount selectedBank = findSelectedBank();
        if (selectedBank != null) {
            bankAccounts.remove(selectedBank);
            bankAccounts.add(0, selectedBank);
        }
    }

    public void setPaymentAmountCents(int paymentAmountCents) {
        this.paymentAmountCents = paymentAmountCents;
    }

    public List<BankAccount> getBankAccounts() {
        return bankAccounts;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setSelectedOptionIndex(int index) {
        this.selectedOptionIndex = index;
    }

    public void setSelectedBankName(String selectedBankName) {
        this.selectedBankName = selectedBankName;
    }

    public void setScheduledDates(List<Date> dates) {
        // Copies into the existing list, so references obtained from getScheduledDates stay valid.
        scheduledDates.clear();
        scheduledDates.addAll(dates);
    }

    public void setDueDateFromString(String text) {
        // Null or empty text, or text that fails to parse, leaves dueDate as it was; parse
        // failures are logged.
        if (!TextUtils.isEmpty(text)) {
            SimpleDateFormat sdf = new SimpleDateFormat(SLASH_DATE_PATTERN, Locale.US);
            try {
                dueDate = sdf.parse(text);
            } catch (ParseException e) {
                Logger.logException(e);
            }
        }
    }

    public void loadBankAccounts(JsonObject jsonObject) {
        // A null object leaves the current list untouched. Otherwise the list is cleared, even
        // when the key is missing.
        if (jsonObject == null) {
            return;
        }

        bankAccounts.clear();

        if (jsonObject.has("current_bank_accounts")) {
            // get the current bank accounts
            JsonArray banksArray = jsonObject.getAsJsonArray("current_bank_accounts");
            for (int index = 0; index < banksArray.size(); index++) {
                BankAccount bank = new BankAccount(banksArray.get(index).getAsJsonObject());
                // Inserting at index 0 reverses the response order, so A, B, C becomes C, B, A.
                bankAccounts.add(0, bank);
            }
        }
    }

    public static String formatDisplayDate(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which keeps
        // mutable state, is shared between calls.
        DateFormat format = new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.US);
        return format.format(date);
    }
}
