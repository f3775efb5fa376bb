/*
 * Runs the verification step of a password reset and hands the required fields, the responses and
 * the success outcome to a PasswordResetController. When the inputs are complete, onCompleted
 * builds a verification request from the input summary. It runs ApiResponse.parse on a background
 * thread and posts the response back to the main thread for handleResult.
 */
package com.obrito.plugin;

import android.graphics.drawable.Drawable;

import java.util.List;

public class ResetPasswordStep extends AbstractVerificationPresenter {

    public final PasswordResetController resetStep;

    public ResetPasswordStep(SypiSdk host, PasswordResetController handler) {
        super(host);
        resetStep = handler;
    }

    @Override
    public void handleResponse(ApiResponse serviceResponse) {
        // The controller receives this step's event name along with each response.
        resetStep.handleResponse(serviceResponse, getEventName());
    }

    @Override
    public List<String> getRequiredFields() {
        // The fields asked for are whatever choices the controller holds.
        return resetStep.getChoices();
    }

    @Override
    public void onCompleted() {
        // invoke verification step
        ServiceRequest request = PasswordResetRequests.verificationRequest(getInputSummary());
        ShopperSdk.execute(() -> runRequest(request));
    }

    @Override
    public void onVerificationDismissed() {
        // Closing the verification step is reported to the controller as a successful reset.
        resetStep.onPasswordResetSuccess();
    }

    @Override
    public String getScreenName() {
        return "resetPassword";
    }

    @Override
    public String getTrackingName() {
        return "reset password";
    }

    @Override
    public String getEventName() {
        return "reset password verify ssn";
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        // Clears the navigation icon and takes the title from the resetPassword header content.
        toolbar.setNavigationIcon((Drawable) null);

        config.getConfigManager().getContent("resetPassword", "header", "screenTitle")
                .applyToTextView(toolbar.getTitleView());
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    private void runRequest(ServiceRequest request) {
        ApiResponse resp = ApiResponse.parse(request);
        // Only the result handling goes back to the main thread; the parse call stays on the
        // background thread.
        MainThread.post(() -> onResponse(resp));
    }

    private void onResponse(ApiResponse response) {
        handleResult(response);
    }
}
