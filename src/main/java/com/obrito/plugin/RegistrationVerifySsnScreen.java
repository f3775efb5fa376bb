/*
 * Runs the identity verification step of registration on top of AbstractVerificationPresenter,
 * taking its required fields from the RegistrationFlow. onCompleted sends the collected input on a
 * background executor and hands the parsed response to handleResult on the main thread. A
 * "registration_create" action creates the profile from registrationData; any other action shows a
 * failure dialog. Cancel and continue taps are tracked under expedited names when the flow is
 * expedited, and a cancel shows an error dialog whose OK returns the user to login.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Verifies a user's identity during registration
 */
public class RegistrationVerifySsnScreen extends AbstractVerificationPresenter {

    public final RegistrationFlow registration;
    /**
     * Must be set with setRegistrationData before a "registration_create" response arrives,
     * because createProfile receives it as it stands.
     */
    public ApprovalInfo registrationData;

    public RegistrationVerifySsnScreen(SypiSdk plugin) {
        super(plugin);
        this.registration = plugin.getRegistrationFlow();
    }

    private void processResponse(ApiResponse resp) {
        handleResult(resp);
    }

    public void setRegistrationData(ApprovalInfo approvalInfo) {
        this.registrationData = approvalInfo;
    }

    @Override
    public void handleResponse(ApiResponse resp) {
        if(resp.getAction().equals("registration_create")) {
            registration.createProfile(registrationData);
            return;
        }

        DialogUtils.showFailure(
                config.getMetricsTracker(),
                getEventName());
    }

    @Override
    public List<String> getRequiredFields() {
        return registration.getTags();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "userRegistration";
    }

    @Override
    public String getTrackingName() {
        return "register";
    }

    @Override
    public void trackCancelTap() {

        RegistrationFlow registrationFlow = registration;
        if(registrationFlow.isExpedited()) {
            // With the tracking name "register", this gives the title "register expedited" and the
            // category "register navigation"; the non-expedited path uses the base class tracking.
            String title =  String.format("%s expedited", getTrackingName());
            String category = String.format("%s navigation", getTrackingName());
            android.support.v4.media.a_2.logEvent(config, title, category, "tap cancel");
        } else {
            super.trackCancelTap();
        }
    }

    @Override
    public void trackContinueTap() {

        RegistrationFlow registrationFlow = registration;
        if(registrationFlow.isExpedited()) {
            String title =  String.format("%s expedited", getTrackingName());
            String category = String.format("%s navigation", getTrackingName());
            android.support.v4.media.a_2.logEvent(config, title, category, "tap continue");
        } else {
            super.trackContinueTap();
        }
    }

    @Override
    public String getEventName() {
        return "register verify ssn";
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onCompleted() {
        // The network call in submitRegistration runs on ShopperSdk's executor, not on the calling
        // thread.
        ShopperSdk.execute(() -> submitRegistration());
    }

    private void submitRegistration() {
        try {
            // register
            ServiceRequest r = EligibilityRequests.newVerificationRequest(getInputSummary());

            ApiResponse resp = ApiResponse.parse(r);
            // Only the request and parsing happen off the main thread. Processing is posted back,
            // so handleResult runs on the main thread.
            MainThread.post(() -> processResponse(resp));
        }  catch (Exception ex) {
            // Any exception from building or parsing the request is logged and reported as a
            // failure under this step's event name, so it does not escape the background task.
            Logger.logException(ex);
            DialogUtils.showFailure(config.getMetricsTracker(), getEventName());
        }
    }

    @Override
    public void onCancel(String errorMessage) {
        // show error
        trackCancelTap();
        showError(errorMessage);
    }

    public final void showError(String message) {
        DialogUtils.postDialogProvider(context -> buildErrorDialog(message, context));
    }

    private Dialog buildErrorDialog(String message, Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        return dialogBuilder
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(R.string.sypi_ok,  this::onDialogOk)
                .setNegativeButton(R.string.sypi_cancel,  RegistrationVerifySsnScreen::dismissDialog)
                .create();
    }

    /**
     * Cancel only closes the dialog, while OK also calls onVerificationDismissed and so starts
     * login again.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDialogOk(DialogInterface dialogInterface, int i) {
        onVerificationDismissed();
    }

    @Override
    public void onVerificationDismissed() {
        registration.startLogin();
    }

}
