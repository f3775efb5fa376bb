/*
 * Drives the password reset flow in the login section and records a screen view with a step number
 * for each screen. It picks the first screen from the "resetPassword" setting and then moves
 * between the verify and new-password steps. handleResponse routes a server response by its action
 * to account transfer verification, the new password step, or a failure dialog. The constructor
 * registers the controller with DialogBus. The OK button of ResetMessageDialog posts
 * PASSWORD_RESET_SUCCESS, which reaches onEvent; it clears the held value and pops the login
 * section to its root.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.network.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds screen(s) that are used for password resets
 */
public class PasswordResetController implements DialogBus.DialogListener {
    /**
     * setChoices replaces this list with the one passed in, which is stored without copying.
     */
    public List<String> choices = new ArrayList<>();
    /**
     * The step screens receive this controller and so share this value; clearState sets it back to
     * "" when the reset ends or succeeds.
     */
    public String value = "";
    public final SypiSdk host;

    public PasswordResetController(SypiSdk host) {
        this.host = host;
        DialogBus.register(this);
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public String getValue() {
        return value;
    }

    public List<String> getChoices() {
        return choices;
    }

    public final void showFlow(ScreenFactory flow) {
        host.getCachedView().navigate(PluginSection.LOGIN, flow);
    }

    public void startPasswordReset() {
        host.scheduleRestart();
        // The setting defaults to false. Without it the user gets a dialog linking to the reset
        // page instead of the in-app flow.
        if (isResetPasswordEnabled()) {
            showFlow(new ResetPasswordPresenter3(host));
            host.getMetricsTracker()
                    .screenView("reset password us")
                    .setPrs("1")
                    .send();
        } else {
            DialogUtils.postDialogProvider(new ResetPasswordLinkDialog(host));
        }
    }

    /**
     * SSN based password reset step
     */
    public void showVerifySsnStep() {
        showFlow(new ResetPasswordStep(host, this));
        host
                .getMetricsTracker()
                .screenView("reset password verify ssn")
                .setPrs("2")
                .send();

    }

    /**
     * CVV based password reset step
     */
    public void showVerifyCvvStep() {
        showFlow(new ResetPasswordPresenter2(host, this));
        host
                .getMetricsTracker()
                .screenView("reset password verify cvv")
                .setPrs("2")
                .send();
    }

    public void showNewPasswordStep() {
        showFlow(new PasswordResetPresenter(host, this));
        host.getMetricsTracker().screenView("enter new password")
                .setPrs("3")
                .send();

    }

    public boolean isResetPasswordEnabled() {
        return NetworkHelper.readBooleanSetting(host, "resetPassword", false);
    }

    public void clearValue() {
        // Locking on this again when called from clearState is allowed because Java monitors are
        // reentrant.
        synchronized (this) {
            value = "";
        }
    }

    public void clearState() {
        synchronized (this) {
            clearValue();
        }
    }

    public void resetAndClose() {
        clearState();
        host.scheduleRestart();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void startAccountTransferVerify(String first4, String last4) {
        ResetPasswordPresenter step = new ResetPasswordPresenter(host, this);
        step.setCredentials(first4, last4);
        showFlow(step);
        android.support.v4.media.d_2.k(host, "reset password account transfer");
    }

    public void handleResponse(ApiResponse resp, String defaultErrorMessage) {
        // Only the two actions below continue the flow; any other action shows defaultErrorMessage
        // as a failure.
        switch (resp.getAction()) {
            case "accountTransfer":
                startAccountTransferVerify(JsonUtils.getStringOrEmpty(resp.getJson(), "prev_last_4_acct_no"),
                        JsonUtils.getStringOrEmpty(resp.getJson(), "last_4_acct_no"));
                break;
            case "updatePassword":
                showNewPasswordStep();
                break;
            default:
                DialogUtils.showFailure(host.getMetricsTracker(), defaultErrorMessage);
                break;
        }
    }

    public void onPasswordResetSuccess() {
        clearState();
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        builder.popToRoot(PluginSection.LOGIN);
        // popToRoot discards the reset screens stacked on the login section, so the user returns
        // to its root screen.
        host.getCachedView().navigateTo(builder.build());
    }

    @Override
    public void onEvent(Object event, Object[] args) {
        // Events of other types are ignored, and among PasswordResetEvent values only
        // PASSWORD_RESET_SUCCESS leads to any action.
        if (event == null || !(event instanceof PasswordResetEvent)) {
            return;
        }

        PasswordResetEvent passwordResetEvent = (PasswordResetEvent) event;

        if(passwordResetEvent == PasswordResetEvent.PASSWORD_RESET_SUCCESS) {
            onPasswordResetSuccess();
        }

    }

    public enum PasswordResetEvent {
        PASSWORD_RESET_SUCCESS
    }

    public static class ResetPasswordLinkDialog implements DialogBus.DialogFactory {
        public final String url;
        public final String message;

        public ResetPasswordLinkDialog(SypiSdk plugin) {
            // The link and the message are read from configuration when this factory is built, not
            // when the dialog is shown.
            url = plugin.getConfigManager().getBusinessRules().getLink("resetPassword");
            message = plugin.getConfigManager().getContent("login", "resetPasswordMessage").getValue();
        }

        @Override
        public Dialog createDialog(Context context) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            return builder
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The link is handed to whatever app handles ACTION_VIEW for it. When
                            // no such app exists, the exception is swallowed and the dialog simply
                            // closes.
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app can open the link
                            }
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    }

    public static class ResetMessageDialog implements DialogBus.DialogFactory {

        public final String title;
        public final String message;

        public ResetMessageDialog(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @Override
        public Dialog createDialog(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            return builder
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This is the only place in this file that posts
                            // PASSWORD_RESET_SUCCESS, which onEvent turns into clearing state and
                            // returning to the login root.
                            DialogBus.post(PasswordResetEvent.PASSWORD_RESET_SUCCESS, null);
                        }
                    })
                    .create();
        }
    }

}
