/*
 * Drives the screen where the user types the one-time passcode and submits it. onContinueClick
 * formats the input and sends it on a background thread. handleResponse runs back on the main
 * thread, treats 3xx statuses as the success path and routes them by the response action;
 * everything else goes to a failure alert. The shared SelectionState is enabled when a new view is
 * created and disabled on each response, cancel and new-code request, and it gains the
 * allowed_sections returned on success. The presenter listens on DialogBus, so closing the contact
 * alert dismisses the flow through callbacks.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obrito.plugin.ActionBarController;
import com.obrito.plugin.ActivityResultDispatcher;
import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.DialogBus;
import com.obrito.plugin.DialogUtils;
import com.obrito.plugin.JsonUtils;
import com.obrito.plugin.LookupFlow;
import com.obrito.plugin.Logger;
import com.obrito.plugin.MainThread;
import com.obrito.plugin.SypiSdk;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.ScreenFactory;
import com.obrito.plugin.SelectionState;
import com.obrito.plugin.ShopperSdk;
import com.obrito.plugin.ToolbarConfigurable;

import java.lang.ref.WeakReference;
import java.util.List;

public class PasscodePresenter implements ScreenFactory<OtpVerifyView>,
                                          OtpVerifyView.OtpListener,
                                          DialogBus.DialogListener,
                                          ToolbarConfigurable,
                                          LookupFlow,
                                        ActivityResultDispatcher.ActivityResultListener {
    public WeakReference<OtpVerifyView> viewRef = new WeakReference<>(null);
    public final OtpRequestFactory.OtpCallbacks callbacks;
    public final OtpPhoneAndDeliveryMethods options;
    public SypiSdk host;
    public boolean dismissing;
    public boolean titleEnabled = true;
    public final OtpRequestFactory.OtpFlow flow;
    /**
     * True when the code may be requested only once; it hides the resend link.
     */
    public final boolean oneTimeRequest;
    /**
     * Taken from the host at construction; this presenter toggles it and adds allowed sections to
     * it.
     */
    public SelectionState stateHolder;
    public final List<String> sections;

    public PasscodePresenter(final OtpRequestFactory.OtpCallbacks callback,
                             final SypiSdk plugin,
                             final OtpPhoneAndDeliveryMethods options,
                             final boolean oneTimeRequest,
                             final OtpRequestFactory.OtpFlow flow) {
        this(callback, plugin, options, oneTimeRequest, null, flow);
    }

    public PasscodePresenter(final OtpRequestFactory.OtpCallbacks callback,
                             final SypiSdk plugin,
                             final OtpPhoneAndDeliveryMethods options,
                             final boolean oneTimeRequest,
                             final List<String> sections,
                             final OtpRequestFactory.OtpFlow flow) {
        host = plugin;
        callbacks = callback;
        this.options = options;
        this.oneTimeRequest = oneTimeRequest;
        this.flow = flow;
        this.sections = sections;
        this.stateHolder = plugin.getSelectionState();
        // Registers for dialog events at construction so the contact alert dismissal reaches
        // onEvent.
        DialogBus.register(this);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public OtpVerifyView createView(Context context) {
        // The listener is set on every createView call, even when an existing view is returned.
        host.getActivityResultDispatcher().setListener(this);
        final OtpVerifyView existingView = viewRef.get();
        if (existingView != null) return existingView;
        final OtpVerifyView view = new OtpVerifyView(context);
        view.configure(host.getConfigManager(), sections);
        // A code that may be requested only once leaves no resend link.
        view.setIsResendLinkVisible(!oneTimeRequest);
        view.setListener(this);
        viewRef = new WeakReference<>(view);
        android.support.v4.media.d_2.k(host, "otp passcode");
        // Enabled only when a new view is built, not when an existing one is reused.
        stateHolder.setEnabled(true);
        return view;
    }

    public OtpVerifyView getView() {
        return viewRef.get();
    }

    private void sendOtpRequest(final String otpCode) {

        // Runs on the ShopperSdk.execute thread; handleResponse is posted to the main thread
        // because it updates the view.
        ApiResponse response = OtpRequestFactory.sendCodeRequest(flow, otpCode);
        MainThread.post(() -> handleResponse(response));
    }

    public void handleResponse(final ApiResponse response) {
        // Disabled before the null check, so even a response for a vanished screen turns the state
        // off.
        stateHolder.setEnabled(false);
        final OtpVerifyView view = getView();
        if (null == view) return;
        view.showContent();
        try {
            int code = response.getStatusCode();
            // Redirect-range statuses count as success here. A 302 adds allowed_sections and is
            // routed by action, while a 200 or a 400 both go to handleSubmitFailure.
            if (code >= 300 && code < 400) {
                stateHolder.addAll(JsonUtils.getArray(response.getJson(),
                        "allowed_sections"));
                routeResponse(response);
                return;
            }
            handleSubmitFailure(response);
            return;

        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached only when reading or handling the response throws; it shows a generic failure.
        DialogUtils.showFailure(host.getMetricsTracker(), "otp passcode");
    }

    @Override
    public void onContinueClick() {
        android.support.v4.media.a_2.logEvent(host, "otp", "passcode submit", "tap");
        final OtpVerifyView view = viewRef.get();
        final String otpText = view.getOtpInput();

        // Empty input is ignored, so the loading state never shows without a code.
        if (TextUtils.isEmpty(otpText)) {
            return;
        }

        ExternalLinks.hideKeyboardOrView(view);
        view.showLoading();

        // The host's formatter rewrites the typed text, and only the formatted code is handed to
        // the background task.
        final String otpCode = host.getInputFormatter().format(otpText);

        ShopperSdk.execute(() -> sendOtpRequest(otpCode));
    }

    @Override
    public void onCancelClick() {
        cancelOtp();
    }

    @Override
    public void onEvent(Object id, Object[] args) {
        // Only the tag passed by showVerifyDismissDialog ends the flow; other dialog events are
        // ignored.
        if (id != null && id.equals("otp_verify_dismiss")) {
            ExternalLinks.hideKeyboard();
            callbacks.onDismiss();
        }
    }

    @Override
    public boolean canNavigateBack() {
        return !dismissing;
    }

    @Override
    public void onBack() {
        // Marks the back press as in progress so canNavigateBack refuses another one while
        // cancelOtp runs.
        dismissing = true;
        cancelOtp();
        dismissing = false;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        if (!titleEnabled) return;

        controller.setNavigationIcon((Drawable) null);

        String title = callbacks.getTitle2();
        if (TextUtils.isEmpty(title)) {
            title = host.getConfigManager().getContent("otp", "passcode", "screenTitle").getValue();
        }

        controller.setTitle(callbacks.getScreenName(), title);
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Do nothing
    }

    public void handleSubmitFailure(ApiResponse response) {
        // A customer service phone in the response selects the contact alert, whose dismissal
        // reaches onEvent; otherwise a plain message alert is shown.
        if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
            showVerifyDismissDialog(response);
        } else {
            DialogUtils.showMessageAlert(host.getMetricsTracker(), "otp passcode", response.getMessage());
        }
    }

    public void showVerifyDismissDialog(ApiResponse response) {
        DialogUtils.showContactAlert(host.getMetricsTracker(), "otp passcode",
                response.getCustomerServicePhone(), response.getMessage(),
                "otp_verify_dismiss");
    }

    public final void routeResponse(ApiResponse response) {
        // Unlike the delivery screen, a response the host claims is still passed to
        // onRequestError.
        if (callbacks.isHandledByHost(response)) {
            callbacks.onRequestError(response);
            return;
        }
        // For the delivery action, the user goes back to method selection with the same options
        // and then sees the server message. The login action reuses the failure dialogs. Any other
        // action, including null, goes to onRequestError.
        String action = response.getAction();

        if ("delivery".equalsIgnoreCase(action)) {
            //Launch page to re-send OTP
            callbacks.onDeliveryOptions(options);
            //Launch error pop up
            DialogUtils.showMessageAlert(host.getMetricsTracker(), "otp passcode", response.getMessage());
        } else if ("login".equalsIgnoreCase(action))
            handleSubmitFailure(response);
        else {
            callbacks.onRequestError(response);
        }
    }

    @Override
    public void onPhoneLinkClick() {
        // Here the link asks for a new code: it leaves this screen for delivery selection with the
        // original options.
        stateHolder.setEnabled(false);
        host.getMetricsTracker()
                .event("otp", "get new otp code", "tap").send();
        ExternalLinks.hideKeyboard(getView());
        callbacks.onDeliveryOptions(options);
    }

    public final void cancelOtp() {
        // Disables the shared state before dismissing, as handleResponse and onPhoneLinkClick also
        // do.
        stateHolder.setEnabled(false);
        host.getMetricsTracker()
                .event("otp", "otp navigation", "tap cancel").send();
        ExternalLinks.hideKeyboard(getView());
        callbacks.onDismiss();
    }
}
