/*
 * Handles the choices offered around leaving automatic-payment enrollment, and leaves
 * onEnrollAccepted and onEnrollDeclined to subclasses. A primary click runs onEnrollDeclined, then
 * hands enrollAutopay to ShopperSdk.execute. enrollAutopay sends the enrollment request and routes
 * to the setup or failure screen. A secondary click runs onEnrollAccepted and logs a cancel event.
 * showExitAlert posts a non-cancelable dialog whose buttons either move to the account section or
 * dismiss it.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.model.AutoPayEnrollment;

public abstract class AutopayExitHandler implements AutopayFloatingView.FloatingViewListener {
    /**
     * The SDK session that supplies the cached view, the metrics tracker and the autopay terms
     * loader used throughout.
     */
    public final SypiSdk context;
    public final AutoPayEnrollment account;

    public AutopayExitHandler(SypiSdk context, AutoPayEnrollment account) {
        this.context = context;
        this.account = account;
    }

    public abstract void onEnrollAccepted();

    public abstract void onEnrollDeclined();

    @Override
    public void onSecondaryClick(@NonNull View anchor) {
        onEnrollAccepted();
        context.getMetricsTracker().event("autopay", "cancel setup autopay", "tap").send();
    }

    @Override
    public void onPrimaryClick(@NonNull View anchor) {
        onEnrollDeclined();
        ShopperSdk.execute(this::enrollAutopay);
    }

    public void onExitConfirmed(DialogInterface dialog, int which) {

        OperationList ops = new OperationList.OperationListBuilder()
                .popAll(PluginSection.AUTOMATIC_PAYMENT)
                .toSection(PluginSection.ACCOUNT)
                .build();

        context.getCachedView().navigateTo(ops);

        context.getMetricsTracker()
                .event("autopay", getTrackingLabel(), "tap exit")
                .send();
    }

    public void enrollAutopay() {

        ServiceRequest request = PaymentRequests.createAutoPayRequest(context, true, account);
        OperationList autoPayCtl;
        // The cached view's timer is reset before the request and started again only once a result
        // screen has been chosen.
        context.getCachedView().resetTimer();

        // Only the exact code string "200" counts as success. Any other code, including null, goes
        // to the failure screen, and the constant-first equals keeps a null code from throwing.
        if ("200".equals(ApiResponse.parse(request).getCode())) {
            context.getAutoPayTermsLoader().setAccount(account);
            AutoPaySetupPresenter presenter = createPaymentOptions();
            // Both branches build the same pop-all-then-show operation on AUTOMATIC_PAYMENT and
            // differ only in the presenter shown.
            autoPayCtl = new OperationList.OperationListBuilder().popAllThenViewControl(PluginSection.AUTOMATIC_PAYMENT, presenter).build();
        } else {
            // The failure screen reads the internal server error message itself.
            PaymentFailurePresenter autoPayFailure = new PaymentFailurePresenter(context);
            autoPayCtl = new OperationList.OperationListBuilder().popAllThenViewControl(PluginSection.AUTOMATIC_PAYMENT, autoPayFailure).build();

        }
        context.getCachedView().startTimer();
        context.getCachedView().navigateTo(autoPayCtl);
    }

    /**
     * Public and non-final, so a subclass can override it to change the presenter shown after a
     * successful request.
     */
    public AutoPaySetupPresenter createPaymentOptions() {
        return new AutoPaySetupPresenter(context, account);
    }

    public void showExitAlert(String title, String message, String positiveAction, String negativeAction) {
        // The lambda parameter shadows the field, so the dialog is built with the Context it is
        // given, not the SypiSdk.
        DialogUtils.postDialogProvider(context -> this.buildExitDialog(title, message, positiveAction, negativeAction, context));
        context.getMetricsTracker()
                .screenView(getTrackingLabel())
                .send();
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing the dialog. The user
     * must pick one of the two buttons, and each button logs its own metric.
     */
    private Dialog buildExitDialog(String title, String message, String positiveAction, String negativeAction, Context context) {

        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveAction, this::onExitConfirmed)
                .setNegativeButton(negativeAction, this::onCancelClicked)
                .create();
    }

    public void onCancelClicked(DialogInterface dialog, int which) {

        dialog.dismiss();
        context.getMetricsTracker()
                .event("autopay", getTrackingLabel(), "tap cancel")
                .send();
    }

    /**
     * Used by the screen-view metric and both button events, so overriding it relabels all three.
     */
    public String getTrackingLabel() {
        return "exit autopay enrollment alert";
    }
}
