/*
 * Runs the user-ID lookup step of verification and, on success, logs the user in with the returned
 * ID. onCompleted builds a code-verification request from the inputs and hands it to
 * ShopperSdk.execute. sendEvent then parses the response and posts it back with MainThread.post,
 * where sendPayload passes it to the inherited handleResult. handleResponse logs in through the
 * UserIdLookupController when user_id is present, and dismissing or reloading returns to login.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import java.util.List;

public class LookupUserIdOption extends AbstractVerificationPresenter implements LookupFlow {

    public final UserIdLookupController provider;

    public LookupUserIdOption(SypiSdk plugin, UserIdLookupController provider) {
        super(plugin);
        this.provider = provider;
    }

    public boolean isAvailable() {
        return true;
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
    public String getEventName() {
        return "lookup userid verify cvv";
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onVerificationDismissed() {
        provider.returnToLogin();
    }

    @Override
    public void reload() {
        onVerificationDismissed();
    }

    @Override
    public List<String> getRequiredFields() {
        // The required fields come from the controller's list of user IDs, not from a fixed set.
        return provider.getUserIds();
    }

    @Override
    public void onCompleted() {
        ServiceRequest request = ApiRequests.verificationByCode(getInputSummary());
        Runnable action = () -> forwardEvent(this, request);
        ShopperSdk.execute(action);
    }

    private void sendEvent(ServiceRequest request) {
        // Parsing happens on the thread that ShopperSdk.execute runs this on; only the handling of
        // the result is posted through MainThread.post.
        ApiResponse response = ApiResponse.parse(request);
        Runnable action = () -> forwardPayload(this, response);
        MainThread.post(action);
    }

    @Override
    public void handleResponse(ApiResponse response) {
        String userId = JsonUtils.getStringOrEmpty(response.getJson(), "user_id");
        // An empty or missing user_id is treated as a failure and shows the failure dialog.
        if (!TextUtils.isEmpty(userId)) {
            provider.loginWithInput(userId);
        } else {
            String eventName = getEventName();
            // The failure is reported under this option's event name, "lookup userid verify cvv".
            DialogUtils.showFailure(config.getMetricsTracker(), eventName);
        }
    }

    private void sendPayload(ApiResponse response) {
        handleResult(response);
    }

    public static void forwardEvent(LookupUserIdOption option, ServiceRequest request) {
        option.sendEvent(request);
    }

    public static void forwardPayload(LookupUserIdOption option, ApiResponse response) {
        option.sendPayload(response);
    }
}
