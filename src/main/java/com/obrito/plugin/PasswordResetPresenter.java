/*
 * Drives the new-password screen of a password reset. createView builds the view, detaches any
 * previous one and registers with the dialog bus. onSave encrypts the typed password and sends it
 * off the main thread with the navigator's reset token. Back on the main thread, handleResponse
 * shows an error alert, a failure, a contact alert or a success dialog. Cancelling and dismissing
 * the contact alert both end in navigator.onPasswordResetSuccess.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class PasswordResetPresenter implements ScreenFactory<PasswordResetView>, DialogBus.DialogListener, ToolbarConfigurable {

    public final SypiSdk session;
    public final PasswordResetController navigator;
    /**
     * Weak, so the presenter does not keep a closed screen alive.
     */
    public WeakReference<PasswordResetView> viewRef = new WeakReference<>(null);

    public PasswordResetPresenter(SypiSdk session, PasswordResetController navigator) {
        this.session = session;
        this.navigator = navigator;
    }

    @Override
    public PasswordResetView createView(Context context) {
        PasswordResetView view = new PasswordResetView(context);
        PasswordResetView oldView = viewRef.get();
        if (oldView != null) {
            // The old view stops calling back into this presenter once a new one replaces it.
            oldView.setListener(null);
        }

        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyStrings(session.getConfigManager(), navigator.getChoices(), getScreenName());
        // Needed so onEvent receives the "pw_reset_dismiss" key that showResult passes to the
        // contact alert.
        DialogBus.register(this);
        return view;
    }

    public void onSave() {
        MetricsTracker analytics = session.getMetricsTracker();
        analytics.event("reset password", "save new password and continue", "tap").send();
        ExternalLinks.hideKeyboard();
        // Reset before sending, and started again in handleResponse only if the view still exists.
        session.getCachedView().resetTimer();
        try {

            String resetToken = navigator.getValue();
            // The password comes from the live view; the reset token comes from the navigator.
            String encrypted = session.getSecureIdStore().encrypt(viewRef.get().getPassword());
            ServiceRequest request = PasswordResetRequests.passwordUpdateRequest(resetToken, encrypted);

            // The executed task parses the response, and handleSubmitResponse passes the result to
            // the main thread.
            ShopperSdk.execute(() -> handleSubmitResponse(request));
        } catch (Exception e) {
            Logger.logException(e);
            DialogUtils.showFailure(session.getMetricsTracker(), "enter new password");
        }
    }

    private void handleSubmitResponse(ServiceRequest request) {
        ApiResponse response = ApiResponse.parse(request);
        MainThread.post(() -> handleResponse(response));
    }

    public final void handleResponse(PasswordResetPresenter this, ApiResponse response) {
        // A response for a screen that is already gone is dropped, and the timer is not restarted.
        if (viewRef.get() == null) {
            return;
        }
        session.getCachedView().startTimer();

        // "400" shows the server message, "300" goes on to showResult, and every other code shows
        // the generic failure.
        switch (response.getCode()) {
            case "400":
                DialogUtils.showMessageAlert(session.getMetricsTracker(), "enter new password", response.getMessage());
                break;
            case "300":
                showResult(response);
                break;
            default:
                DialogUtils.showFailure(session.getMetricsTracker(), "enter new password");
                break;
        }
    }

    public final void showResult(ApiResponse response) {
        String phoneNum = response.getCustomerServicePhone();
        // A customer service phone in the response brings up a contact alert instead of the
        // success dialog; dismissing that alert comes back through onEvent.
        if (!TextUtils.isEmpty(phoneNum)) {
            DialogUtils.showContactAlert(
                    session.getMetricsTracker(),
                    "enter new password",
                    response.getCustomerServicePhone(),
                    response.getMessage(),
                    "pw_reset_dismiss");
        } else {
            ConfigManager config = session.getConfigManager();
            final String title = config.getContent("resetPassword", "updatePassword", "successTitle").getValue();
            final String message = config.getContent("resetPassword", "updatePassword", "successMessage").getValue();
            DialogUtils.postDialogProvider(new PasswordResetController.ResetMessageDialog(title, message));
            android.support.v4.media.d_2.k(session, "password reset successfully alert");
        }
    }

    public void onCancel() {
        android.support.v4.media.a_2.logEvent(session, "reset password", "reset password navigation", "tap cancel");
        // Cancel ends the flow through the same navigator call as a successful reset.
        navigator.onPasswordResetSuccess();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onEvent(Object key, Object[] args) {
        if (key != null && key.equals("pw_reset_dismiss")) {
            navigator.onPasswordResetSuccess();
        }
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        // Removes the navigation icon, so this screen shows no up navigation.
        controller.setNavigationIcon((Drawable) null);
        ConfigManager config = session.getConfigManager();
        config.getContent("resetPassword", "header", "screenTitle").applyToTextView(controller.getTitleView());
    }

    public final String getScreenName() {
        return "resetPassword";
    }
}
