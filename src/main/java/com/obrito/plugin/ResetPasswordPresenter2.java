/*
 * Runs the identity check for password reset on AbstractVerificationPresenter, handing the work to
 * a PasswordResetController. The required fields come from the controller's choices. Once input is
 * complete, a verification request is built on the calling thread, sent on the executor and posted
 * back to the UI thread. The controller then handles the response, and on dismissal it is told
 * that the reset succeeded.
 */
package com.obrito.plugin;

import java.util.List;

public class ResetPasswordPresenter2 extends AbstractVerificationPresenter {

    //region Fields

    public final PasswordResetController client;

    //endregion

    //region Constructor

    public ResetPasswordPresenter2(SypiSdk manager, PasswordResetController client) {
        super(manager);
        this.client = client;
    }

    //endregion

    //region Callbacks

    @Override
    public void onCompleted() {
        // Built before the hand-off, so the request holds the inputs as they were when input was
        // completed.
        final ServiceRequest request = PasswordResetRequests.verificationRequest(getInputSummary());

        ShopperSdk.execute(() -> handleRequest(request));
    }

    @Override
    public void onVerificationDismissed() {
        // Dismissal reports success to the controller; this class does not check the outcome.
        client.onPasswordResetSuccess();
    }

    //endregion

    //region Methods

    @Override
    public List<String> getRequiredFields() {
        return client.getChoices();
    }

    @Override
    public String getScreenName() {
        return "resetPassword";
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getEventName() {
        return "reset password verify cvv";
    }

    @Override
    public String getTrackingName() {
        return "reset password";
    }

    @Override
    public void handleResponse(final ApiResponse response) {
        // All response handling belongs to the controller; the event name is passed so it can
        // label its tracking.
        client.handleResponse(response, getEventName());
    }

    //endregion

    //region Helpers

    private void handleRequest(final ServiceRequest request) {
        // Runs on the executor, and the result is posted to the UI thread.
        final ApiResponse response = ApiResponse.parse(request);

        MainThread.post(() -> onResponse(response));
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
