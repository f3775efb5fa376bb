/*
 * Presents the confirmation screen shown after a payment is cancelled. `createView` builds and
 * binds the view and sends a tracking event carrying the cancelled payment's date, amount and id.
 * The primary button returns to the account screen. The toolbar gets no title, and the screen
 * reports itself as not persistent.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
* Presenter for the payment cancellation confirmation.
*/
public class CancelPaymentPresenter implements ScreenFactory<CancelPaymentConfirmationView>,
        ToolbarConfigurable, AutopayFloatingView.FloatingViewListener {

    public final ConfigManager config;
    public SypiSdk session;
    public PaymentConfirmation payment;
    public Transaction view;

    public CancelPaymentPresenter(SypiSdk session, Transaction view,
                                  PaymentConfirmation payment) {
        this.session = session;
        this.payment = payment;
        this.view = view;
        this.config = session.getConfigManager();
    }

    @Override
    public CancelPaymentConfirmationView createView(Context context) {

        // The presenter registers itself as the view's listener before binding, so the view's
        // primary and secondary buttons reach `onPrimaryClick` and `onSecondaryClick`.
        CancelPaymentConfirmationView cancelPaymentView = newView(context);
        cancelPaymentView.setListener(this);
        cancelPaymentView.bind(config, view, payment);
        android.support.v4.media.d_2.k(session, "successful cancel payment");
        fillPaymentDetails(session.getMetricsTracker().builder(),payment);
        return cancelPaymentView;

    }

    public CancelPaymentConfirmationView newView(Context context) {
        return new CancelPaymentConfirmationView(context);
    }

    /**
     * Fills the tracking event with the cancelled payment details and sends it.
     */
    public void fillPaymentDetails(TrackingEvent event, PaymentConfirmation payment) {
        event.setHitType(TrackingEvent.HitType.DeletePayment);
        // One compact-pattern formatter serves two values: the current client time and the payment
        // date.
        DateFormat dateFormat = new SimpleDateFormat(PaymentSummary.COMPACT_DATE_PATTERN,
                Locale.US);
        String client_timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
        String payment_date = "";
        try {
            SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat(PaymentSummary.SLASH_DATE_PATTERN, Locale.US);
            // The payment date is parsed with the slash pattern and reformatted with the compact
            // one. If parsing fails, an empty string is sent as the payment date.
            payment_date = dateFormat.format(simpleDateFormat.parse(payment.getDate()));
        } catch (ParseException e) {
            // no-op
        }
        event.setDimension21(payment_date);
        event.setDimension22(client_timeStamp);
        // The payment amount is sent as the event's application alias.
        event.setApplicationAlias(payment.getAmount());
        event.setPaymentId(payment.getId());
        event.send();
    }

    @Override
    public void onPrimaryClick(View view) {
        android.support.v4.media.a_2.logEvent(session, "activity", "successful cancel payment", "tap done");
        // Pops the whole navigation stack, then shows a new account presenter in the account
        // section.
        session.getCachedView().navigateTo(new OperationList.OperationListBuilder()
            .popAllThenViewControl(PluginSection.ACCOUNT, new AccountPresenter(session)).build());
    }

    @Override
    public void onSecondaryClick(View view) { }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        // A null title leaves the toolbar without a title on this screen.
        actionBar.setTitle(null);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

}
