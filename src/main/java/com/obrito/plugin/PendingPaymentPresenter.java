/*
 * Shows the details of one pending payment and lets the user cancel it. createView binds a
 * PaymentDetailsView to the transaction, and showCancelDialog posts a confirmation dialog whose
 * text comes from config content. Confirming runs submitCancellation and then
 * handleCancelResponse, each through ShopperSdk.execute. The session timer is reset before the
 * request and restarted after it. A "200" response clears the cached payments and opens the
 * matching confirmation; any other code opens CancelPaymentPresenter2. Both destinations are in
 * the ACCOUNT section.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.List;

public class PendingPaymentPresenter implements ScreenFactory<PaymentDetailsView>, ToolbarConfigurable, ActionCallback {
    /**
     * Holds only the newest view, weakly. createView replaces it and first detaches the previous
     * view's listener.
     */
    public WeakReference<PaymentDetailsView> viewRef = new WeakReference<>(null);
    public SypiSdk host;
    public final ConfigManager strings;
    public Transaction payment;

    public PendingPaymentPresenter(SypiSdk host, Transaction transaction) {
        this.host = host;
        payment = transaction;
        strings = host.getConfigManager();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public PaymentDetailsView createView(Context context) {
        PaymentDetailsView view = new PaymentDetailsView(context);
        PaymentDetailsView prev = viewRef.get();
        if (prev != null) {
            prev.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);

        view.bind(strings, this.payment);

        return view;
    }

    @Override
    public void onComplete() {
        android.support.v4.media.a_2.logEvent(host, "activity", "activity details navigation", "tap back");
    }

    public void showCancelDialog() {
        android.support.v4.media.a_2.logEvent(host, "activity", "cancel pending payment", "tap");
        String message = host.getConfigManager().getContent("activity", "cancelPayment", "cancelPaymentModalBody").getValue();
        String positive = host.getConfigManager().getContent("activity", "cancelPayment", "cancelPaymentModalOk").getValue();
        String negative = host.getConfigManager().getContent("activity", "cancelPayment", "cancelPaymentModalCancel").getValue();
        String date = ExternalLinks.reformatDate("MM/dd/yyyy", "MMM d, yyyy", payment.getDate());
        String amount = ExternalLinks.formatCurrencyString(payment.getAmount());
        // The body text carries the tokens payment_amount and payment_date. Example: "Cancel
        // payment_amount on payment_date?" with an amount formatted as $25.00 becomes "Cancel
        // $25.00 on …", followed by the date reformatted from MM/dd/yyyy to MMM d, yyyy. A null
        // amount becomes an empty string.
        String amountMessage = message.replace("payment_amount", amount != null ? amount : "");
        String dialogMessage = amountMessage.replace("payment_date", date);

        // The strings are read now, but DialogUtils builds the dialog later from this factory with
        // a context it supplies. The "cancel payment alert" screen view is sent each time a dialog
        // is built.
        DialogUtils.postDialogProvider(new DialogBus.DialogFactory() {
            @Override
            public Dialog createDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(host.getConfigManager().getContent("activity", "cancelPayment", "cancelPaymentModalTitle").getValue());
                builder.setMessage(dialogMessage);
                // Only the negative path logs its own tap and dismisses explicitly. The OK tap is
                // logged in submitCancellation.
                builder.setPositiveButton(positive, (dialog, which) -> onDialogOk(dialog, which));
                builder.setNegativeButton(negative, (dialog, which) -> onDialogCancel(dialog, which));
                host.getMetricsTracker().screenView("cancel payment alert")
                        .send();
                return builder.create();
            }
        }
        );
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        host.getMetricsTracker().event(
                "activity",
                "cancel payment alert",
                "tap cancel"
        ).send();
        dialog.dismiss();
    }

    /**
     * Static entry point that forwards to the private onDialogOk of the given presenter.
     */
    public static void runDialogOk(PendingPaymentPresenter presenter, DialogInterface dialog, int which) {
        presenter.onDialogOk(dialog, which);
    }

    private void onDialogOk(DialogInterface dialog, int which) {
        cancelPayment();
    }

    public final void cancelPayment() {
        // submitCancellation runs off the calling thread through ShopperSdk.execute.
        ShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                submitCancellation();
            }
        });
    }

    private void submitCancellation() {
        android.support.v4.media.a_2.logEvent(host, "activity", "cancel payment alert", "tap ok");

        PaymentsManager payments = host.getPaymentsManager();
        // The scheduled payments are fetched before the request is sent and before clearPayments
        // runs on success. openPaymentDetails later searches this list.
        ServiceRequest request = payments.buildPaymentRequest(payment.getReferenceId());

        final List<PaymentConfirmation> confirmations = payments.getScheduledPayments();
        // The timer is reset here and started again in handleCancelResponse once the response is
        // handled, whatever its code.
        host.getCachedView().resetTimer();
        sendCancelRequest(request, confirmations);
    }

    /**
     * Runs the cancel request and handles the response.
     */
    public final void sendCancelRequest(final ServiceRequest request, final List<PaymentConfirmation> confirmations) {
        // A second hop through ShopperSdk.execute. The request is parsed inside
        // handleCancelResponse.
        ShopperSdk.execute(new Runnable() {
            @Override
            public void run() {
                handleCancelResponse(request, confirmations);
            }
        });
    }

    private void handleCancelResponse(ServiceRequest request, List<PaymentConfirmation> confirmations) {
        ApiResponse response = ApiResponse.parse(request);

        // Only "200" counts as success; any other code leads to CancelPaymentPresenter2.
        if (response.getCode().equals("200")) {
            host.getPaymentsManager().clearPayments();
            openPaymentDetails(confirmations);
        } else {
            openAccountScreen();
        }
        host.getCachedView().startTimer();
    }

    public final void openPaymentDetails(List<PaymentConfirmation> confirmations) {
        // Opens CancelPaymentPresenter for the first confirmation whose reference id equals this
        // payment's. If none matches, no navigation happens.
        for (PaymentConfirmation confirmation : confirmations) {
            if (confirmation.getReferenceId().equals(payment.getReferenceId())) {
                CancelPaymentPresenter factory = new CancelPaymentPresenter(host, payment, confirmation);
                host.getCachedView().navigate(PluginSection.ACCOUNT, factory);
                break;
            }
        }
    }

    public final void openAccountScreen() {
        CancelPaymentPresenter2 presenter = new CancelPaymentPresenter2(host);
        host.getCachedView().navigate(PluginSection.ACCOUNT, presenter);
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        Toolbar toolbar = actionBar.getToolbar();
        strings.getContent("activity", "paymentDetails", "screenTitle").applyToToolbar(toolbar);
    }
}
