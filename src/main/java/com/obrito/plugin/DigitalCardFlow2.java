/*
 * Runs the digital-card screens inside a content frame supplied by the host, showing one presenter
 * at a time through showStep. If the manager already holds a card, start shows it. Otherwise start
 * shows a summary/loading step and begins verification through DigitalCardFlow, which calls back
 * into onDeliveryOptions, onOptionsReady or onRequestError to move to the next step. A "home"
 * action in onRequestError stores the returned card and shows it. The listener gets onResult after
 * each step: true for the loading and card steps, false for the verification steps. It gets
 * onCancel on dismissal, on backing out, or on log-out.
 */
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

public class DigitalCardFlow2 implements PluginEventListener, OtpRequestFactory.OtpCallbacks {

    public final SypiSdk host;
    public final MetricsTracker analytics;
    /**
     * The last presenter passed to showStep; handleBack uses its type to decide whether a back
     * press is handled.
     */
    public ScreenFactory currentStep;
    /**
     * Stays null unless the constructor receives a root view; showStep, showContent and
     * showProgress all need it set.
     */
    public ViewGroup contentFrame = null;
    public View progressView;
    /**
     * True when the manager held no card at construction time. runVerification clears it, so the
     * ready-to-load event starts verification only if no runVerification call has happened yet.
     */
    public boolean needsSetup;
    public final DigitalCardManager config;
    public DigitalCardFlowListener listener;
    /**
     * Created on the first showDigitalCard call and reused afterwards, so later calls show this
     * same presenter whatever card they pass.
     */
    public DigitalCardPresenter2 digitalCardStep;
    public SummaryPresenter loadingStep;

    public interface DigitalCardFlowListener {
        void onResult(boolean created);
        void onCancel();
    }

    public DigitalCardFlow2(SypiSdk host, View rootView, DigitalCardFlowListener listener) {
        this.host = host;
        this.listener = listener;
        this.analytics = host.getMetricsTracker();
        this.config = host.getDigitalCardManager();
        this.needsSetup = config.getDigitalCard() == null;

        // Only a non-null root view registers the flow for plugin events and binds the frame and
        // progress views.
        if (rootView != null) {
            host.registerView(this);
            contentFrame = rootView.findViewById(R.id.contentFrame);
            progressView = rootView.findViewById(R.id.progressView);
        }
    }

    @Override
    public void onEvent(PluginEvent eventType) {
        if (eventType == PluginEvent.LOG_OUT) {
            onDismiss();
        } else if (eventType == PluginEvent.DIGITAL_CARD_READY_TO_LOAD && needsSetup) {
            runVerification();
        }
    }

    public void start() {
        DigitalCard card = config.getDigitalCard();
        if (card == null) {
            showLoadingStep();
            // While loading is in progress, starting verification is left to the
            // DIGITAL_CARD_READY_TO_LOAD event.
            if (!host.getTextWatcherHolder().isLoading()) {
                runVerification();
            }
        } else {
            showDigitalCard(card);
        }
    }

    public void showLoadingStep() {
        loadingStep = new SummaryPresenter(host);
        showStep(loadingStep);
        listener.onResult(true);
        loadingStep.refresh();
    }

    public void showContent() {
        progressView.setVisibility(View.INVISIBLE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    public boolean handleBack() {
        // goBack and releaseSession run on every back press, whatever step is showing.
        host.getCachedView().goBack();
        config.releaseSession();

        // The summary and card steps report the back press as handled. Any other step dismisses
        // the flow and returns false.
        if (currentStep instanceof SummaryPresenter) {
            return true;
        } else if (currentStep instanceof DigitalCardPresenter2) {
            return true;
        }


        onDismiss();
        return false;
    }

    public void cancel() {
        listener.onCancel();
    }

    public void showProgress() {
        contentFrame.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void runVerification() {
        // Cleared first so that a later ready-to-load event does not start a second verification.
        needsSetup = false;
        DigitalCardPreferences preferences = new DigitalCardPreferences();
        // Each call builds a fresh DigitalCardFlow, with this flow as its callback target.
        new DigitalCardFlow(host, preferences, config, this).startVerification();
    }

    public final void showStep(ScreenFactory screenFactory) {
        // The toolbar is configured before the old view is removed and the new one is built.
        if (screenFactory instanceof ToolbarConfigurable) {
            ((ToolbarConfigurable) screenFactory).configureToolbar(host.getCachedView().getToolbarHelper());
        }
        // The frame holds one step at a time: old views are cleared before the new presenter's
        // view is added.
        contentFrame.removeAllViewsInLayout();
        contentFrame.addView(screenFactory.createView(contentFrame.getContext()));
        this.currentStep = screenFactory;
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods deliveryMethods) {
        DeliveryMethodPresenter delivery = new DeliveryMethodPresenter(this, host, deliveryMethods, OtpRequestFactory.OtpFlow.DIGITAL_CARD);
        delivery.setTitleEnabled(false);
        showStep(delivery);
        listener.onResult(false);
    }

    /**
     * true selects the CVV screen and analytics name; false selects the SSN ones.
     */
    public void showCvvOrSsnStep(boolean type) {
        DigitalCardPresenter presenter = new DigitalCardPresenter(this, host, new DigitalCardPreferences(), type);
        showStep(presenter);
        listener.onResult(false);
        if (type) {
            analytics.screenView("digital card verify cvv").send();
        } else {
            analytics.screenView("digital card verify ssn").send();
        }
    }

    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods deliveryMethods, boolean useCvv) {
        PasscodePresenter passcode = new PasscodePresenter(this, host, deliveryMethods, useCvv, OtpRequestFactory.OtpFlow.DIGITAL_CARD);
        passcode.setTitleEnabled(false);
        showStep(passcode);
        listener.onResult(false);
    }

    public void showDigitalCard(DigitalCard digitalCard) {
        if (digitalCardStep == null) {
            digitalCardStep = new DigitalCardPresenter2(host, digitalCard);
        }
        showStep(digitalCardStep);
        listener.onResult(true);
        analytics.screenView("digital card").send();
    }

    @Override
    public void onDismiss() {
        cancel();
    }

    @Override
    public void onRequestError(ApiResponse serviceResponse) {
        String action = serviceResponse.getAction();
        // Only the "home" action is acted on: it stores the card from the response and shows it.
        // Other actions are ignored.
        if (action.equals("home")) {
            DigitalCard card = config.storeDigitalCard(serviceResponse);
            showDigitalCard(card);
        }
    }

    /**
     * No response is claimed by the card flow; onRequestError handles the actions it knows.
     */
    @Override
    public boolean isHandledByHost(ApiResponse response) {
        return false;
    }

    @Override
    public String getScreenName() {
        return "";
    }

    /**
     * The card flow has no step id of its own.
     */
    @Override
    public String getTitle2() {
        return "";
    }

}
