/*
 * Runs the identity check for user registration on AbstractVerificationPresenter. Once input is
 * complete, it sends a verification request off the UI thread and posts the parsed response back
 * to the UI thread. A "registration_create" action makes the registration flow create a profile
 * using the ApprovalInfo in listener, and other actions show a failure. Cancelling shows a confirm
 * dialog, and confirming it returns the flow to login.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class RegisterPresenter extends AbstractVerificationPresenter {

    //region Fields

    public final RegistrationFlow repository;

    /**
     * Must be set before a registration_create response arrives, because it is passed straight to
     * createProfile.
     */
    public ApprovalInfo listener;

    //endregion

    //region Constructor

    public RegisterPresenter(SypiSdk
                                     app) {
        super(app);

        // The registration flow is read once and supplies both the required field tags and the
        // profile creation and login steps.
        repository = app
                .getRegistrationFlow();
    }

    //endregion

    //region Public Methods

    public void setListener(ApprovalInfo
                                    listener) {
        this.listener = listener;
    }

    //endregion

    //region Callbacks

    @Override
    public void onCompleted() {
        // The request is built and sent inside submitRegistration on the executor, so the inputs
        // are read there.
        ShopperSdk.execute(() -> submitRegistration());
    }

    @Override
    public void onCancel(String event) {
        // The cancel tap is tracked before the dialog is shown.
        trackCancelTap();
        showErrorDialog(event);
    }

    @Override
    public void onVerificationDismissed() {
        repository.startLogin();
    }

    //endregion

    //region Overrides

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "userRegistration";
    }

    @Override
    public String getEventName() {
        return "register verify cvv";
    }

    @Override
    public String getTrackingName() {
        return "register";
    }

    @Override
    public void handleResponse(ApiResponse response) {
        // The action is compared exactly, including case. A null action throws here.
        if (response.getAction().equals("registration_create")) {
            repository.createProfile(listener);
        } else {
            DialogUtils.showFailure(config.getMetricsTracker(), getEventName());
        }
    }

    @Override
    public List<String> getRequiredFields() {
        return repository.getTags();
    }

    //endregion

    //region Helpers

    private void submitRegistration() {
        // Any exception from building or parsing is logged and reported as a failure instead of
        // reaching onResponse.
        try {
            ServiceRequest serviceRequest = EligibilityRequests.newVerificationRequest(getInputSummary());
            ApiResponse response = ApiResponse.parse(serviceRequest);

            // The response is posted to the UI thread before it is handled.
            MainThread.post(() -> onResponse(response));
        } catch (Exception e) {
            Logger.logException(e);
            DialogUtils.showFailure(config.getMetricsTracker(), getEventName());
        }
    }

    private Dialog createDialog(String msg, Context context) {
        // Cancelable. OK leads to onConfirm and then to the login screen, while Cancel only closes
        // the dialog.
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(R.string.sypi_ok,
                        (dialog, which) -> onConfirm(dialog, which))
                .setNegativeButton(R.string.sypi_cancel,
                        (dialog, id) -> dialog.dismiss())
                .create();
    }

    public final void showErrorDialog(String msg) {
        // The dialog is built later by the provider with the Context it is given, not with one
        // held here.
        DialogUtils.postDialogProvider(context -> createDialog(msg, context));
    }

    private void onConfirm(DialogInterface dialog, int which) {
        onVerificationDismissed();
    }

    private void onResponse(final ApiResponse response) {
        handleResult(response);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    //endregion

}
