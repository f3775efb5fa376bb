/*
 * Static builders for the payment service requests: cancel payment, delete, get and add bank
 * accounts, payment activity, pending activity, payment options, make payment and autopay. Each
 * builder enables the profile id; all but createAutoPayRequest construct the request directly from
 * its service name, while createAutoPayRequest asks the SDK to create it. addPaymentDate splits a
 * Date into year, month and day fields and is called by createMakePaymentRequest when a date is
 * given.
 */
package com.obrito.plugin;

import com.obrito.plugin.model.AutoPayEnrollment;
import com.obrito.plugin.model.AutoPayEnrollment.PaymentOption;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Requests used during the payment processes
 */
public class PaymentRequests {

    public static ServiceRequest createCancelPaymentRequest(String accountId){
        ServiceRequest request = new ServiceRequest("cancel_payment");
        request.enableProfileId();
        request.addStringField("request_type", "cancel_payment");
        // The passed accountId goes into reference_id, while request_type repeats the service
        // name.
        request.addStringField("reference_id", accountId);
        return request;
    }

    public static ServiceRequest createDeleteBankAccountRequest(String accountToDelete) {
        ServiceRequest request = new ServiceRequest("delete_bank_account");
        request.addStringField("bank_id", accountToDelete);
        request.enableProfileId();
        return request;
    }

    public static ServiceRequest createGetBankAccountsRequest(String accountID) {
        // A null account id is sent as an empty string, so the accountID field is still added.
        if(accountID == null) accountID = "";

        ServiceRequest request = new ServiceRequest("get_bank_accounts");
        request.enableProfileId();
        request.addStringField("accountID", accountID);
        return request;
    }

    public static ServiceRequest createPaymentActivityRequest(String accountID) {
        ServiceRequest request = new ServiceRequest("payment_activity");
        request.enableProfileId();
        request.addStringField("accountID", accountID);
        return request;
    }

    public static ServiceRequest createPaymentOptionsRequest(String accountID) {
        ServiceRequest request = new ServiceRequest("payment_options");
        request.enableProfileId();
        request.addStringField("accountID", accountID);
        return request;
    }

    public static ServiceRequest createPendingPaymentActivityRequest(String accountID) {
        ServiceRequest request = new ServiceRequest("pending_payment_activity");
        request.enableProfileId();
        request.addStringField("accountID", accountID);
        return request;
    }

    public static ServiceRequest createMakePaymentRequest(String accountID, int amount,
                                                   Date date, String paymentOption,
                                                   String bankAccountId) {
        ServiceRequest request = new ServiceRequest("make_payment");
        request.enableProfileId();
        request.addStringField("accountID", accountID);
        request.addStringField("payment_option", paymentOption);
        // The int amount is sent as a number field unchanged; its unit is whatever the caller
        // passes.
        request.addNumberField("amount", amount);
        request.addStringField("bank_accountID", bankAccountId);
        // Without a date, none of the payment_year, payment_month or payment_date fields are
        // added.
        if (date != null) {
            addPaymentDate(request, date);
        }

        return request;
    }

    public static ServiceRequest createAddBankAccountRequest(
            String bankFinancialInstrument,
            String accountNumber,
            String routingNumber,
            String accountType,
            String nickname) {

        ServiceRequest request = new ServiceRequest("add_bank_account");
        request.enableProfileId();
        // The bank financial instrument value goes into the accountID field; the bank account
        // number has its own field.
        request.addStringField("accountID", bankFinancialInstrument);
        request.addStringField("account_type_id", accountType);
        request.addStringField("bank_account_number", accountNumber);
        request.addStringField("bank_routing_number", routingNumber);
        request.addStringField("account_nickname", nickname);

        return request;
    }

    public static void addPaymentDate(ServiceRequest request, Date date) {
        // Any failure while reading the date or adding fields is logged and swallowed, so the
        // request can end up with only some of the date fields.
        try {
            // Calendar.getInstance uses the default time zone, so the fields reflect the calendar
            // day in that zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            request.addStringField("payment_year", String.valueOf(cal.get(Calendar.YEAR)));
            // Calendar months start at zero, so one is added; month and day are zero-padded to two
            // digits with US digits, e.g. MONTH 2 and DAY_OF_MONTH 5 become 03 and 05.
            request.addStringField("payment_month", String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1));
            request.addStringField("payment_date", String.format(Locale.US, "%02d", cal.get(Calendar.DAY_OF_MONTH)));
        } catch(Throwable ignored) {
            Logger.logException(ignored);
        }

    }

    public static ServiceRequest createAutoPayRequest(SypiSdk plugin, boolean enrolled, AutoPayEnrollment enrollment){
        ServiceRequest request = plugin.createRequest("autopay_set");
        request.enableProfileId();

        request.addBooleanField("enrollment", enrolled);
        // A null enrollment returns the request with only the enrollment flag set.
        if(enrollment == null) return request;

        PaymentOption paymentOption = enrollment.getPaymentOption();
        // The enum constant name is sent as is, e.g. OTHER_AMOUNT.
        request.addStringField("payment_option", paymentOption.name());

        // Only OTHER_AMOUNT sends a payment_amount; every other option sends none.
        if(paymentOption == PaymentOption.OTHER_AMOUNT){
            request.addNumberField("payment_amount", enrollment.getPaymentAmount());
        }

        // Six bank fields are copied from the enrollment's bank account.
        BankAccount bankAccount = enrollment.getBankAccount();
        request.addStringField("bank_id", bankAccount.getBankId());
        request.addStringField("bank_name", bankAccount.getBankName());
        request.addStringField("bank_nickname", bankAccount.getNickname());
        request.addStringField("bank_account_number", bankAccount.getAccountNumber());
        request.addStringField("bank_routing_number", bankAccount.getRoutingNumber());
        request.addStringField("bank_account_type", bankAccount.getAccountType());

        return request;
    }
}
