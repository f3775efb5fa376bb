/*
 * A single-method callback that delivers one PluginEvent constant at a time to listeners.
 * ApplyPresenter implements it and reacts only to BANNERS.
 */
package com.obrito.plugin;

/**
 * PluginEventListener is used to be notified by the Plugin of certain events.
 */

public interface PluginEventListener {

    void onEvent(PluginEvent event);

    enum PluginEvent {
        INITIALIZE,
        BANNERS,
        LOGIN_UPDATED,
        LOG_OUT,
        ACCOUNT_INFO,
        ACCOUNT_ACTIVITY,
        ACCOUNT_ACTIVITY_FETCH_ERROR,
        AUTOMATIC_PAYMENT,
        AUTOPAYMENT_TERMS,
        PAYMENT,
        PENDING_PAYMENT_ACTIVITY,
        PENDING_PAYMENT_ACTIVITY_ERROR,
        REWARDS,
        OFFERS,
        NEW_ENVIRONMENT,
        NEW_APPLY_DATA,
        SESSION_TIMED_OUT,
        SHOP_WITH_POINTS,
        ESTATEMENTS,
        PDF_STATEMENTS_SERVICE,
        PDF_ERROR,
        PDF_STATEMENTS_FETCH_FINISHED,
        PDF_PERMISSIONS,
        DIGITAL_CARD_READY_TO_LOAD;
    }
}
