/*
 * Builds the two alert-preference service requests from a session; both carry FS auth and the
 * profile id, and only the set request carries a body of flags.
 */
package com.obrito.plugin;

public class AlertRequests {

    public static ServiceRequest buildGetAlerts(SypiSdk session) {
        ServiceRequest request = session.createRequest("get_alerts");
        request.setIncludeFsAuth(true);
        request.enableProfileId();
        return request;
    }

    /**
     * Sends seven boolean fields, six of them read from the preferences.
     */
    public static ServiceRequest buildSetAlerts(SypiSdk session, NotificationPreferences preferences) {
        ServiceRequest request = session.createRequest("set_alerts");
        request.setIncludeFsAuth(true);
        request.enableProfileId();
        request.addBooleanField("account_past_due_alerts", preferences.getAccountPastDueAlerts());
        request.addBooleanField("payment_due_alerts", preferences.getPaymentDueAlerts());
        request.addBooleanField("payment_received_alerts", preferences.getPaymentReceivedAlerts());
        // Promo expiration is always sent as false, whatever the preferences hold.
        request.addBooleanField("promo_expiration_alerts", false);
        request.addBooleanField("offer_enrollment", preferences.getOfferEnrollment());
        request.addBooleanField("purchase_approved", preferences.getPurchaseApproved());
        request.addBooleanField("purchase_declined", preferences.getPurchaseDeclined());
        return request;
    }

}
