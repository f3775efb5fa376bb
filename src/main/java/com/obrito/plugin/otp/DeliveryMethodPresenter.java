/*
 * Drives the screen where the user picks a phone number and a delivery method for a one-time
 * passcode, then asks the server to send it. The view reports clicks through DeliveryViewListener.
 * onContinueClick reads the chosen ids from the view, shows progress and sends the request on a
 * background thread via ShopperSdk.execute. The response is posted back to the main thread, where
 * handleOtpResponse either passes the options on through callbacks.onOptionsReady or shows an
 * alert. Cancel and back both end in callbacks.onDismiss, and the view is held only weakly, so a
 * response that arrives after the view is gone is dropped.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.obrito.plugin.ActionBarController;
import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.DialogUtils;
import com.obrito.plugin.JsonUtils;
import com.obrito.plugin.LookupFlow;
import com.obrito.plugin.Logger;
import com.obrito.plugin.MainThread;
import com.obrito.plugin.SypiSdk;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.ScreenFactory;
import com.obrito.plugin.ShopperSdk;
import com.obrito.plugin.ToolbarConfigurable;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeliveryMethodPresenter implements DeliveryMethodView.DeliveryViewListener,
                                                ScreenFactory<View>,
                                                ToolbarConfigurable,
                                                LookupFlow {

    public final SypiSdk host;
    public final OtpRequestFactory.OtpCallbacks callbacks;
    public final OtpRequestFactory.OtpFlow flow;
    public OtpPhoneAndDeliveryMethods options;
    /**
     * Starts empty so getView and createView can call get() before any view exists; being weak, it
     * does not keep a discarded screen alive.
     */
    public WeakReference<DeliveryMethodView> viewRef = new WeakReference<>(null);
    /**
     * True only while onBack runs cancelOtp, so canNavigateBack reports false during that call.
     */
    public boolean dismissing;
    public boolean titleEnabled = true;
    /**
     * Step names for the progress header; null makes the view hide its step indicator.
     */
    public final List<String> sections;

    public DeliveryMethodPresenter(final OtpRequestFactory.OtpCallbacks callbacks,
                                   final SypiSdk host,
                                   final OtpPhoneAndDeliveryMethods options,
                                   final OtpRequestFactory.OtpFlow flow) {
        this(callbacks, host, options, null, flow);

    }

    public DeliveryMethodPresenter(final OtpRequestFactory.OtpCallbacks callbacks,
                                   final SypiSdk host,
                                   final OtpPhoneAndDeliveryMethods options,
                                   final List<String> sections,
                                   final OtpRequestFactory.OtpFlow flow) {
        this.host = host;
        this.options = options;
        this.flow = flow;
        this.callbacks = callbacks;
        this.sections = sections;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public DeliveryMethodView createView(Context context) {
        // A fresh view is built first, but if an earlier one is still referenced that one is
        // returned unchanged and the fresh view is neither bound nor kept.
        final DeliveryMethodView view = new DeliveryMethodView(context);
        final DeliveryMethodView existingView = viewRef.get();
        if (existingView != null) return existingView;
        viewRef = new WeakReference<>(view);

        // Only a new view gets the listener and content, so a reused view keeps its current radio
        // selections.
        view.setListener(this);
        view.bindContent(host.getConfigManager(), options.getPhoneNumbers(),
                options.getDeliveryMethods(), sections);
        android.support.v4.media.d_2.k(host, "otp");
        return view;
    }

    public final DeliveryMethodView getView() {
        return viewRef.get();
    }

    @Override
    public void onContinueClick() {
        host.getMetricsTracker()
                .event("otp", "otp navigation", "tap continue")
                .send();

        sendOtpRequest();
    }

    public final void sendOtpRequest() {
        // The ids are read here on the main thread, so the background task receives only plain
        // strings and never touches the view.
        final String phoneNumId = getView().getPhoneNumberId();
        final String deliveryMethodId = getView().getDeliveryMethodId();
        // The progress spinner hides the option list until handleOtpResponse calls hideProgress.
        viewRef.get().showProgress();
        ShopperSdk.execute(() -> requestOtp(deliveryMethodId, phoneNumId));
    }

    private void requestOtp(String deliveryMethodId,
                            String phoneNumId) {

        // Runs on the ShopperSdk.execute thread; the response is posted back so handleOtpResponse
        // works with the view on the main thread.
        ApiResponse response = OtpRequestFactory.sendDeliveryRequest(flow, deliveryMethodId, phoneNumId);
        MainThread.post(() -> handleOtpResponse(response));
    }

    public final void handleOtpResponse(ApiResponse response) {
        final DeliveryMethodView view = viewRef.get();
        if (view == null) return;
        view.hideProgress();
        // Responses the host claims are left entirely to it, after progress has already been
        // hidden.
        if (callbacks.isHandledByHost(response)) {
            return;
        }

        try {
            switch (response.getCode()) {
                case "300":
                case "200":
                    final String oneTimeRequestString = "otp_request_retries_allowed";
                    // The server flag is inverted. If otp_request_retries_allowed is true, false
                    // is passed. If the key is missing, the default FALSE makes the value true.
                    // Codes 300 and 200 both take this path, and the value becomes the
                    // otpRequestsAllowed argument of onOptionsReady.
                    final boolean oneTimeRequestAllowed = !JsonUtils.getBoolean(response.getJson(), oneTimeRequestString, Boolean.FALSE);
                    callbacks.onOptionsReady(options, oneTimeRequestAllowed);
                    return;
                case "400":
                    showError(response.getMessage());
                    return;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Any other code, or an exception such as a null code thrown by the String switch, falls
        // through to this generic message; only 400 shows the server's own message.
        showError("Sorry, we were unable to complete your request at this time. Please try again.");
    }

    public final void showError(String msg) {
        DialogUtils.showMessageAlert(host.getMetricsTracker(),
                "otp",
                msg);
    }

    @Override
    public void onPhoneLinkClick() {
        final String phoneNumber = getView().getPhoneNumber();
        host.getMetricsTracker()
                .event("otp", "contact customer service", "tap call " + phoneNumber)
                .send();

        ExternalLinks.dialPhone(phoneNumber);
    }

    @Override
    public void onCancelClick() {
        cancelOtp();
    }

    @Override
    public boolean canNavigateBack() {
        return !dismissing;
    }

    @Override
    public void onBack() {
        // Brackets the call so canNavigateBack refuses further back presses while cancelOtp runs;
        // the flag is cleared once cancelOtp returns.
        dismissing = true;
        cancelOtp();
        dismissing = false;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        if (!titleEnabled) {
            return;
        }
        controller.setNavigationIcon((Drawable) null);
        String title = callbacks.getTitle2();

        // The callback's title wins, and the config's otp/delivery screenTitle is used only when
        // that title is null or empty.
        if (TextUtils.isEmpty(title)) {
            title = host.getConfigManager().getContent("otp", "delivery", "screenTitle").getValue();
        }

        controller.setTitle(callbacks.getScreenName(), title);
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    /**
     * Shared by the cancel button and back navigation: it logs a tap cancel event, hides the
     * keyboard, then hands control to callbacks.onDismiss.
     */
    public void cancelOtp() {
        host.getMetricsTracker()
                .event("otp", "otp navigation", "tap cancel")
                .send();

        ExternalLinks.hideKeyboard();
        callbacks.onDismiss();
    }
}
