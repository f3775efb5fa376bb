/*
 * Drives an eligibility check screen and routes the server's reply. createView builds and binds an
 * EligibilityView. onContinue encrypts the account and one second value, has the subclass build
 * the request, and sends it on a background thread through ShopperSdk.execute; the parsed
 * ApiResponse comes back on the main thread to handleResponse. A 3xx status is routed by its
 * action string to subclass hooks or to the OTP delivery and passcode screens in the LOGIN
 * section, and any other status shows the default API error. onToggle reads viewRef.get(), so it
 * expects createView to have run and the view to still be alive.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

import java.lang.ref.WeakReference;
import callbacks.StepUtils;
import java.util.List;

public abstract class BaseVerificationPresenter
    implements ScreenFactory<EligibilityView>,
               EligibilityView.EligibilityListener, OtpRequestFactory.OtpCallbacks, DialogBus.DialogListener, ToolbarConfigurable {
    /**
     * Supplies the config manager, metrics tracker and cached view, and is passed on to the OTP
     * presenters built later.
     */
    public SypiSdk host;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; it starts empty, so the
     * first createView finds no previous view to detach.
     */
    public WeakReference<EligibilityView> viewRef
        = new WeakReference<>(null);

    public BaseVerificationPresenter(SypiSdk host) {
        this.host = host;
    }

    @Override
    public EligibilityView createView(Context context) {
        // Going through newScreen lets a subclass supply its own view type.
        EligibilityView result = newScreen(context);
        final EligibilityView currentView = viewRef.get();
        // Detaching the previous view stops a replaced screen from calling back into this
        // presenter.
        if(currentView != null) {
            currentView.setListener(null);
        }
        viewRef = new WeakReference<>(result);
        result.setListener(this);
        // getViewState and getSections are abstract, so the subclass must be able to answer them
        // by the time the view is created.
        result.bind(host.getConfigManager(), getViewState(), getSections());
        // Keeps the keyboard hidden at first and pans instead of resizing when it opens; this
        // needs a current activity.
        SypiSdk.getCurrentActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Registering lets onEvent receive dialog results, such as the lockout dismiss tag.
        DialogBus.register(this);
        // onReady runs last, after the view is bound and wired to this listener.
        onReady();
        return result;
    }

    public EligibilityView newScreen(Context context) {
        return new EligibilityView(context);
    }

    @Override
    public String getScreenName() {
        // Any failure reading the view state's screen title gives an empty screen name.
        try {
            return getViewState().getAdditionalText().getValue();
        } catch(Throwable t) {
            return "";
        }
    }

    /**
     * Empty hook that a subclass can override to act once the view exists.
     */
    public void onReady() {}

    @Override
    public void onToggle(boolean international) {
        // Used in the screen-view name; for flow name "F" with international set, it sends "F
        // international".
        String value = international ? "international" : "us";
        String label = international ? "account address not in the us"
                                     : "account address in the us";
        host.getMetricsTracker().event(getFlowName(), label, "tap").send();
        // International shows the date-of-birth state and domestic reapplies the normal labels,
        // both from the same view state.
        if(international) {
            viewRef.get().applyDobState(getViewState());
        } else {
            viewRef.get().applyLabels(getViewState());
        }
        host.getMetricsTracker().screenView(String.format("%s %s", getFlowName(), value))
                          .setValue("1")
                          .send();
    }

    @Override
    public void onContinue(String account, String data, String dob,
                           boolean hasDob) {
        // For flow name "F" the event label is "F navigation".
        String label = String.format("%s navigation", getFlowName());
        host.getMetricsTracker().event(getFlowName(), label, "tap continue").send();
        ExternalLinks.hideKeyboard();
        // Restarts the cached view's timer before the request goes out; handleResponse stops it
        // when the reply arrives.
        host.getCachedView().resetTimer();
        try {
            // The account is always encrypted. hasDob picks both the second value (dob or data)
            // and the builder (buildAltRequest or buildRequest).
            String encryptedAccount = PublicKeyCipher.getInstance().encrypt(account);
            final ServiceRequest request;
            if(hasDob) {
                String encryptedValue = PublicKeyCipher.getInstance().encrypt(dob);
                request = buildAltRequest(encryptedAccount, encryptedValue);
            } else {
                String encryptedValue = PublicKeyCipher.getInstance().encrypt(data);
                request = buildRequest(encryptedAccount, encryptedValue);
            }

            // The request is built here on the calling thread and only sending it runs on the
            // executor.
            ShopperSdk.execute(new Runnable() {
                @Override
                public void run() {
                    sendRequest(request);
                }
            });
        } catch(Exception e) {
            Logger.logException(e);
            DialogUtils.showFailure(host.getMetricsTracker(), getFlowName());
        }
    }

    /**
     * Receives already encrypted values from onContinue.
     */
    public abstract ServiceRequest buildRequest(String account, String zip);

    public abstract ServiceRequest buildAltRequest(String account,
                                                   String dob);

    /**
     * Parses the response on the background thread, then posts it so that handleResponse always
     * runs on the main thread.
     */
    private void sendRequest(ServiceRequest request) {
        final ApiResponse response = ApiResponse.parse(request);
        MainThread.post(new Runnable() { @Override public void run() {
            onResponseReceived(response);
        }});
    }

    private void onResponseReceived(final ApiResponse response) {
        handleResponse(response);
    }

    /**
     * Stops the timer first. Only a status from 300 to 399 goes to handleFailureCode; for example
     * 302 is routed by action, while 200 or 500 show the default error with the response message
     * or the fallback text.
     */
    public void handleResponse(ApiResponse apiResponse) {
        host.getCachedView().stopTimer();
        int statusCode = apiResponse.getStatusCode();
        if(statusCode >= 300 && statusCode < 400) {
            handleFailureCode(apiResponse);
        } else {
            String message = apiResponse.getMessageOrDefault
                    ("Sorry, we were unable to complete your request at this time. Please try again.");
            host.getMetricsTracker().errorAlert(getTrackingKey(), message).send();
            DialogUtils.showDefaultApiError(apiResponse);
        }
    }

    /**
     * When isHandledByHost is true, handleDefault takes the response and the action is not
     * examined.
     */
    public final void handleFailureCode(ApiResponse response) {
        if(isHandledByHost(response)) {
            handleDefault(response);
            return;
        }

        String action = response.getAction();
        switch(action) {
            case "ssn":
                onSsnRequired();
                break;

            case "cvv":
                onCvvRequired();
                break;

            case "login":
                handleLockout(response);
                break;

            case "delivery":
                onDeliveryOptions(OtpRequestFactory.parseDeliveryOptions(response));
                break;

            // These three actions share the same handleDefault path.
            case "registration_create":
            case "accountTransfer":
            case "updatePassword":
                handleDefault(response);
                break;

            // An unknown action is tracked as an error alert under getTrackingKey and shows the
            // default API error.
            default:
                String message = response.getMessageOrDefault
                        ("Sorry, we were unable to complete your request at this time. Please try again.");
                host.getMetricsTracker().errorAlert(getTrackingKey(), message).send();
                DialogUtils.showDefaultApiError(response);
                break;
        }
    }

    /**
     * With a customer service phone, a contact alert is shown tagged
     * "eligibility_lockout_dismiss", which onEvent turns into finish; without a phone,
     * handleDefault takes over.
     */
    public final void handleLockout(ApiResponse response) {
        if(!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            DialogUtils.showContactAlert(
                    host.getMetricsTracker(),
                    getTrackingKey(),
                    response.getCustomerServicePhone(),
                    response.getMessage(),
                    "eligibility_lockout_dismiss");
        } else {
            handleDefault(response);
        }
    }

    @Override
    public void onEvent(Object tx, Object[] args) {
        if(tx == null) {
            return;
        }

        if(tx.equals("eligibility_lockout_dismiss")) {
            finish();
        }
    }

    /**
     * The passcode screen gets this presenter's sections and mode, so it stays in the same flow.
     */
    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods pd,
                               boolean canReturnToDeliveryScreen) {
        List<String> sections = getSections();
        OtpRequestFactory.OtpFlow mode = getMode();
        PasscodePresenter screenData
                = new PasscodePresenter(this, host, pd,
                                        canReturnToDeliveryScreen, sections,
                                        mode);
        host.getCachedView().navigateWithModel(PluginSection.LOGIN, screenData);
    }

    @Override public void onDismiss() {
        finish();
    }

    @Override
    public void onRequestError(ApiResponse response) {
        handleResponse(response);
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods phoneAndOptions) {
        List<String> sections = getSections();
        OtpRequestFactory.OtpFlow mode = getMode();
        DeliveryMethodPresenter screenData
            = new DeliveryMethodPresenter(this,
                                          host,
                                          phoneAndOptions,
                                          sections,
                                          mode);
        host.getCachedView().navigateWithModel(PluginSection.LOGIN, screenData);
    }

    public abstract void onSsnRequired();
    public abstract void onCvvRequired();
    public abstract void handleDefault(ApiResponse response);
    public abstract OtpRequestFactory.OtpFlow getMode();
    public abstract List<String> getSections();
    public abstract EligibilityView.EligibilityViewState getViewState();
    public abstract String getFlowName();
    public abstract void finish();

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        // Clears the navigation icon; the toolbar text then comes from the view state's additional
        // text.
        actionBar.setNavigationIcon((Drawable) null);
        getViewState().getAdditionalText().applyToToolbar(actionBar.getToolbar());
    }

    @Override
    public void onContinueWithText(String account, boolean hasDob) {
        trackCancel();
        finish();
    }

    public void trackCancel() {
        String label = String.format("%s navigation", getFlowName());
        host.getMetricsTracker().event(getFlowName(), label, "tap cancel").send();
    }

    /**
     * For flow name "F" this gives "F us", the key used for error alerts.
     */
    public final String getTrackingKey() {
        return getFlowName() + " us";
    }

    @Override
    public final String getTitle2() {
        return StepUtils.getTitle2(this);
    }

    @Override
    public boolean isHandledByHost(ApiResponse response) {
        return StepUtils.isHandledByHost(this, response);
    }

    @Override
    public boolean isPersistent() { return false; }
}
