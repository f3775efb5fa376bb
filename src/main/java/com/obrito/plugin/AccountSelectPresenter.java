package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class AccountSelectPresenter implements
        ScreenFactory<AccountSelectView>, AccountSelectView.VerificationListener,
        ToolbarConfigurable, DialogBus.DialogListener {

    public final SypiSdk sessionContext;
    public final boolean useCvv;
    public final LocalizedText cardSelector;
    public final String customerServicePhone;
    public final String analyticsScreen;
    public final String callErrorTitle;
    public final String callErrorMessage;
    public int errorCount;
    public WeakReference<AccountSelectView> viewRef = new WeakReference<>(null);
    public SuccessListener successListener;

    public AccountSelectPresenter(SypiSdk sessionContext, boolean useCvv) {
        this.sessionContext = sessionContext;
        this.useCvv = useCvv;

        ConfigManager config = sessionContext.getConfigManager();

        if (useCvv) {
            this.cardSelector = config.getContent("accountSelect", "verification", "international", "screenTitle");
            this.analyticsScreen = "account select verify cvv";
        } else {
            this.cardSelector = config.getContent("accountSelect", "verification", "us", "screenTitle");
            this.analyticsScreen = "account select verify ssn";
        }

        this.callErrorTitle = config.getContent("accountSelect", "verification", "callErrorTitle").getValue();
        this.callErrorMessage = config.getContent("accountSelect", "verification", "callErrorMessage").getValue();

        this.customerServicePhone = config.getBusinessRules().getString("constants", "phoneNumber", "customerService");
    }

    @Override
    public AccountSelectView createView(Context context) {
        AccountSelectView view = new AccountSelectView(context);

        // Detach the previous view from this presenter
        AccountSelectView previousView = viewRef.get();
        if (previousView != null) {
            previousView.setListener(null);
        }

        viewRef = new WeakReference<>(view);
        view.setListener(this);

        view.bind(sessionContext.getConfigManager(), "accountSelect", useCvv, Collections.emptyList());
        view.setProgressVisible(false);

        // Registers with the dialog bus again on every createView call.
        DialogBus.register(this);
        trackScreenView();
        return view;
    }

    public void trackCardTap() {
        String message = String.format("tap card x%s", sessionContext.getSessionManager().getLast4());
        sessionContext.getMetricsTracker().event("account", "select card", message).send();
    }

    public void trackScreenView() {
        sessionContext.getMetricsTracker().screenView(analyticsScreen).send();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        actionBar.setNavigationIcon((Drawable) null);
        cardSelector.applyToToolbar(actionBar.getToolbar());
    }

    @Override
    public void onCancel(String signInUrlRequest) {
        ExternalLinks.hideKeyboard();
        sessionContext.getMetricsTracker().event("account select", analyticsScreen, "tap cancel").send();
        sessionContext.getCachedView().closeOrBack();
    }

    public void showValidationError(ApiResponse response) {
        DialogUtils.showApiError(response, callErrorTitle);

        sessionContext.getMetricsTracker().errorAlert(analyticsScreen, response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.")).send();
    }

    public void showCustomerServiceDialog() {
        DialogUtils.showContactDialog(sessionContext.getMetricsTracker(), analyticsScreen, customerServicePhone, callErrorTitle, callErrorMessage, "TAG_CS_DIALOG");
    }

    @Override
    public void onSubmit() {
        ExternalLinks.hideKeyboard();

        sessionContext.getCachedView().resetTimer();
        sessionContext.getMetricsTracker().event("account select", analyticsScreen, "tap continue").send();

        final String validationCode = readCardInput();

        // Input is read on the calling thread before posting, because the view is only held weakly
        // and may be gone later.
        sessionContext.execute(() -> onValidationResponse(validationCode));
    }

    private void onValidationResponse(String publicKeyJson) {
        ServiceRequest request = buildValidationRequest(publicKeyJson);
        ApiResponse apiResponse = ApiResponse.parse(request);
        onValidationResult(apiResponse);
        // Progress is hidden even on success, after onVerificationSuccess has shown it again.
        sessionContext.getCachedView().startTimer();
    }

    public String readCardInput() {
        String validationCode = null;
        AccountSelectView view = viewRef.get();
        if (view != null) {
            validationCode = view.getDataInput();
            validationCode = sessionContext.getInputFormatter().format(validationCode);
        }
        return validationCode;
    }

    public ServiceRequest buildValidationRequest(String injectedInput) {
        ServiceRequest request = sessionContext.createRequest("multi_account_verification");
        request.addStringField("validation_code", injectedInput);
        return request;
    }

    public void onValidationResult(ApiResponse response) {
        AccountSelectView view = viewRef.get();
        // If the view has gone, the response is dropped without counting it as an error.
        if (view == null) return;

        int statusCode = response.getStatusCode();
        // Success is a 3xx status with action "account"; anything else counts as a failure.
        if (statusCode >= 300 && statusCode < 400 && "account".equals(response.getAction())) {

            if (successListener != null) {
                successListener.onSuccess();
            }

            // Account verified
            onVerificationSuccess(response);
            return;
        }

        errorCount++;
        final int THRESHOLD = 2;
        // The first two failures show the API error; the third and later ones show the customer
        // service dialog. The counter is never reset.
        if (errorCount > THRESHOLD) {
            showCustomerServiceDialog();
        } else {
            showValidationError(response);
        }
    }

    public void onVerificationSuccess(ApiResponse response) {
        sessionContext.getCachedView().resetTimer();

        SignInController.storeSessionAndResume(sessionContext, response);

        trackCardTap();
    }

    public void setSuccessListener(SuccessListener listener) {
        this.successListener = listener;
    }

    @Override
    public void onEvent(Object tag, Object[] objects) {
        // Closes the flow only for the dialog this presenter opened with "TAG_CS_DIALOG".
        if ("TAG_CS_DIALOG".equals(tag)) {
            sessionContext.getCachedView().closeOrBack();
        }
    }

    public interface SuccessListener {
        void onSuccess();
    }
}
