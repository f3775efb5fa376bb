/*
 * Runs the user-id lookup verification on top of AbstractVerificationPresenter. When the inputs
 * are complete it sends a verification request in the background and posts the parsed response
 * back to the main thread for handleResult. A response carrying a non-empty user id logs the user
 * in through the controller, and otherwise a failure is shown. Dismissing or retrying posts an
 * exit prompt whose exit button returns to login through DialogClickListener6.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.List;


public class LookupUserIdPresenter extends AbstractVerificationPresenter implements LookupFlow {

    public final UserIdLookupController controller;

    public LookupUserIdPresenter(final SypiSdk services,
                                 final UserIdLookupController controller) {
        super(services);
        this.controller = controller;
    }

    @Override
    public void onVerificationDismissed() {
        final ConfigManager content = config.getConfigManager();
        // LocalizedText is read now, while the dialog is built later through the provider.
        DialogUtils.postDialogProvider((context) -> buildExitDialog(content, context));
    }

    /**
     * The cancel button has no listener and only closes the dialog. The exit button uses
     * DialogClickListener6 kind 1, which calls onExitConfirmedFor on this presenter.
     */
    private Dialog buildExitDialog(final ConfigManager content, final Context context) {
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(content.getContent("lookupUserId",
                        "verification", "exitPromptTitle").getValue())
                .setMessage(content.getContent("lookupUserId",
                        "verification", "exitPromptMessage").getValue())
                .setNegativeButton(content.getContent("lookupUserId",
                        "verification", "exitPromptCancelButton").getValue(),
                        null)
                .setPositiveButton(content.getContent("lookupUserId",
                        "verification", "exitPromptExitButton").getValue(),
                        new DialogClickListener6(this, 1))
                .create();
    }

    /**
     * The dialog and the button index are not used; confirming always returns to the login screen.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        controller.returnToLogin();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "lookupUserId";
    }

    @Override
    public String getTrackingName() {
        return "lookup userid";
    }

    @Override
    public List<String> getRequiredFields() {
        // The fields to collect are the user ids held by the controller.
        return controller.getUserIds();
    }

    @Override
    public void onCompleted() {
        // The request is built on the calling thread from the inherited input summary and executed
        // on a background thread through ShopperSdk.execute.
        final ServiceRequest request = ApiRequests.verificationByCode(getInputSummary());
        ShopperSdk.execute(() -> requestLookupFor(this, request));
    }

    /**
     * Runs on the background thread. Only the parsing happens here, and the result is handed to
     * the main thread.
     */
    private void requestLookup(final ServiceRequest request) {
        final ApiResponse response = ApiResponse.parse(request);
        MainThread.post(() -> handleFailureFor(this, response));
    }

    @Override
    public void handleResponse(final ApiResponse response) {
        // A missing key gives the empty string, so the empty case and the absent case both go to
        // the failure branch.
        final String userId = JsonUtils.getStringOrEmpty(response.getJson(), "user_id");
        if (!TextUtils.isEmpty(userId)) {
            controller.loginWithInput(userId);
        } else {
            DialogUtils.showFailure(config.getMetricsTracker(), getEventName());
        }
    }

    @Override
    public String getEventName() {
        return "lookup userid verify ssn";
    }

    private void handleFailure(final ApiResponse response) {
        handleResult(response);
    }

    public static void handleFailureFor(LookupUserIdPresenter presenter, ApiResponse response) {
        presenter.handleFailure(response);
    }

    public static void onExitConfirmedFor(LookupUserIdPresenter presenter, DialogInterface dialog, int which) {
        presenter.onExitConfirmed(dialog, which);
    }

    public static void requestLookupFor(LookupUserIdPresenter presenter, ServiceRequest request) {
        presenter.requestLookup(request);
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void retry() {
        // Retrying shows the same exit prompt as a dismissal.
        onVerificationDismissed();
    }
}
