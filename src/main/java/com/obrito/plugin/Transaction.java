/*
 * A mutable model for one row of account activity. A row is built from a payment confirmation, a
 * posted item or an authorization, or is left empty for setters. Each source constructor copies
 * the source date into both originalDate and date, so a later setDate changes only date. Some
 * fields hold source-specific values: status and category are "Pending" for confirmations, note
 * holds a posted item's reference number, and currency holds an authorization's approval code. The
 * named getters below read those same fields. parseDate reads date as MM/dd/yyyy and returns null
 * when that fails.
 */
package com.obrito.plugin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Transaction {


    public String getAmount() {
        return amount;
    }

    public String date;
    public String originalDate;
    public String description;
    public String amount;
    public String referenceId;
    public String category;
    public String note;
    public String currency;
    public boolean selected = false;
    public boolean disputed;
    public String status;
    public List<String> tags;

    public void setDisputed(boolean disputed) {
        this.disputed = disputed;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDisputed() {
        return disputed;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A new formatter is created on each call. A null date, or text whose start is not in
     * MM/dd/yyyy form, throws inside; the exception is caught and logged, and null is returned.
     * SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
     * of failing.
     */
    public Date parseDate() {
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        try {
            return format.parse(getDate());
        } catch (Exception ex) {
            Logger.logMessage("Failed to parse transaction date");
        }

        return null;
    }

    public String getOriginalDate() {
        return originalDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCategoryCode() {
        // Looks up the TransactionCategory for the category string and returns that category's
        // icon resource id, not a code.
        return TransactionCategory.fromCode(category).getIconRes();
    }

    /** Non-null ("Pending") only for confirmations and authorizations. */
    public String getPendingDetails() {
        return status;
    }

    public String getPaymentId() {
        return referenceId;
    }

    /** A posted item keeps its reference number in the note. */
    public String getTransactionId() {
        return note;
    }

    /** An authorization keeps its approval code in the currency field. */
    public String getReferenceNumber() {
        return currency;
    }

    public Transaction () {}

    public Transaction(PaymentConfirmation confirm) {
        setReferenceId(confirm.getReferenceId());
        // The assignment inside the call sets originalDate and date to the same confirmation date.
        setDate(originalDate = confirm.getDate());
        setAmount(confirm.getAmount());
        setDescription(confirm.getDescription());
        setStatus("Pending");
        // A confirmation gets "Pending" as its category as well as its status.
        setCategory("Pending");
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * A posted item sets no status, so getStatus and getPendingDetails return null. Its tags are
     * the item's SKU names.
     */
    public Transaction(TransactionItem item) {
        setAmount(item.getAmount());
        setDate(originalDate = item.getDate());
        setDescription(item.getDescription());
        setCategory(item.getCode());
        setNote(item.getReferenceNumber());
        setTags(item.getSkuNames());
    }

    /**
     * The merchant name becomes the description and the transaction code becomes the category.
     */
    public Transaction(AuthorizationDetails auth) {
        setAmount(auth.getAmount());
        setDate(originalDate = auth.getAuthDate());
        setDescription(auth.getMerchantName());
        setStatus("Pending");
        setCategory(auth.getTranCode());
        setCurrency(auth.getApprovalCode());
    }
}
