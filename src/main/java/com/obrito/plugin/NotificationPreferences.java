/*
 * Holds six on/off notification flags and builds them from a JSON response. fromJson runs
 * hasAllKeys first and returns null when the response is null or lacks a required key; otherwise
 * it overwrites every flag with the value read from the response. Instances made with new start
 * with every flag true. hasAnyAlertEnabled and equalPreferences look only at five flags and leave
 * offerEnrollment out.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class NotificationPreferences {

	public boolean paymentReceivedAlerts = true;
	public boolean paymentDueAlerts = true;
	public boolean accountPastDueAlerts = true;
	public boolean offerEnrollment = true;
	public boolean purchaseApproved = true;
	public boolean purchaseDeclined = true;

	/**
	 * Returns null rather than a partial object. For example, a response without
	 * "purchase_declined" gives null. "offer_enrollment" is not among the required keys, so a
	 * response that lacks it still reaches the reads below.
	 */
	public static NotificationPreferences fromJson(JsonObject response) {
		if(!hasAllKeys(response)) {
			return null;
		}
		NotificationPreferences preferences = new NotificationPreferences();

		preferences.accountPastDueAlerts = JsonUtils.getBoolean(response, "account_past_due_alerts", false);
		preferences.paymentDueAlerts = JsonUtils.getBoolean(response, "payment_due_alerts", false);
		preferences.paymentReceivedAlerts = JsonUtils.getBoolean(response, "payment_received_alerts", false);
		preferences.offerEnrollment = JsonUtils.getBoolean(response, "offer_enrollment", false);
		preferences.purchaseApproved = JsonUtils.getBoolean(response, "purchase_approved", false);
		preferences.purchaseDeclined = JsonUtils.getBoolean(response, "purchase_declined", false);

		return preferences;
	}

	/**
	 * Null-safe: null input gives false. It checks five keys; "offer_enrollment" is not one of
	 * them.
	 */
	public static boolean hasAllKeys(JsonObject response) {
		return response != null &&
				response.has("payment_received_alerts") &&
				response.has("payment_due_alerts") &&
				response.has("account_past_due_alerts") &&
				response.has("purchase_approved") &&
				response.has("purchase_declined");
	}

	public boolean getAccountPastDueAlerts() { return accountPastDueAlerts; }

	public void setAccountPastDueAlerts(boolean accountPastDueAlerts) { this.accountPastDueAlerts = accountPastDueAlerts; }

	public boolean getPaymentDueAlerts() { return paymentDueAlerts; }

	public void setPaymentDueAlerts(boolean paymentDueAlerts) { this.paymentDueAlerts = paymentDueAlerts; }

	public boolean getPaymentReceivedAlerts() { return paymentReceivedAlerts; }

	public void setPaymentReceivedAlerts(boolean paymentReceivedAlerts) {
		this.paymentReceivedAlerts = paymentReceivedAlerts;
	}

	public boolean getOfferEnrollment() {
		return offerEnrollment;
	}

	public boolean getPurchaseApproved() { return purchaseApproved; }

	public void setPurchaseApproved(boolean purchaseApproved) { this.purchaseApproved = purchaseApproved; }

	public boolean getPurchaseDeclined() { return purchaseDeclined; }

	public void setPurchaseDeclined(boolean purchaseDeclined) { this.purchaseDeclined = purchaseDeclined; }

	/**
	 * True when at least one of the five alert flags is set. offerEnrollment is not counted, so an
	 * object with only that flag true reports false.
	 */
	public boolean hasAnyAlertEnabled() {
		return paymentReceivedAlerts || paymentDueAlerts || accountPastDueAlerts || purchaseApproved || purchaseDeclined;
	}

	/**
	 * Gives false if either argument is null, including when both are null. Two objects that
	 * differ only in offerEnrollment compare as equal.
	 */
	public static boolean equalPreferences(NotificationPreferences changes, NotificationPreferences current) {
		return changes != null && current != null &&
				(changes.paymentReceivedAlerts == current.paymentReceivedAlerts &&
				changes.paymentDueAlerts == current.paymentDueAlerts &&
				changes.accountPastDueAlerts == current.accountPastDueAlerts &&
				changes.purchaseApproved == current.purchaseApproved &&
				changes.purchaseDeclined == current.purchaseDeclined);
	}

}
