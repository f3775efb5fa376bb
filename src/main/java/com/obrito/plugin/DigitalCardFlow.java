/*
 * Specializes the shared verification presenter for the digital card. It supplies the mode name,
 * config-driven labels and the DIGITAL_CARD OTP purpose, and forwards OTP and loading callbacks to
 * its view. CVV or SSN verification requests go through the digital card manager. Responses come
 * back through hasSections, which consumes the "home" and "account" actions to show the card or an
 * error.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;

public class DigitalCardFlow extends BaseVerifyPresenter {

    public final DigitalCardManager dataSource;
    public final DigitalCardFlow2 view;

    public DigitalCardFlow(SypiSdk session, DigitalCardPreferences preferences,
                           DigitalCardManager dataSource, DigitalCardFlow2 view) {
        super(session, preferences);
        this.dataSource = dataSource;
        this.view = view;
    }

    @Override
    public String getMode() {
        return "digital card";
    }

    /**
     * Text comes from the config content at digitalCard / eligibility / biometricFallback.
     */
    @Override
    public String getCvvField() {
        return session.getConfigManager().getContent("digitalCard", "eligibility", "biometricFallback").getValue();
    }

    /**
     * Text comes from the config content at digitalCard / eligibility / biometricTitle.
     */
    @Override
    public String getSsnField() {
        return session.getConfigManager().getContent("digitalCard", "eligibility", "biometricTitle").getValue();
    }

    @Override
    public OtpRequestFactory.OtpFlow getOtpPurpose() {
        return OtpRequestFactory.OtpFlow.DIGITAL_CARD;
    }

    @Override
    public void finishFlow() {
        view.cancel();
    }

    @Override
    public void hideLoading() {
        view.showContent();
    }

    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods deliveryMethods, boolean allowInternational) {
        view.onOptionsReady(deliveryMethods, allowInternational);
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods deliveryMethods) {
        view.onDeliveryOptions(deliveryMethods);
    }

    @Override
    public void onVerified(boolean verified) {
        view.showCvvOrSsnStep(verified);
    }

    @Override
    public ApiResponse buildResponse() {
        return ApiResponse.parse(DigitalCardRequests.newEligibilityRequest());
    }

    /**
     * The CVV path opens the session with beginSession; the SSN path below uses beginCardSession
     * instead.
     */
    @Override
    public ApiResponse buildRequest(String accountId, String cvv) {
        return dataSource.beginSession(accountId, cvv);
    }

    @Override
    public ApiResponse buildAltRequest(String accountId, String ssn) {
        return dataSource.beginCardSession(accountId, ssn);
    }

    /**
     * Returns true when the action is handled here. "home" stores the card from the response and
     * displays it. "account" either shows a customer-service contact alert and closes the view or,
     * when no phone number is given, shows the message as an error. Any other action returns false
     * and is left to the caller.
     */
    @Override
    public boolean hasSections(ApiResponse response) {
        switch (response.getAction()) {
            case "home":
                DigitalCard digitalCard = dataSource.storeDigitalCard(response);
                view.showDigitalCard(digitalCard);
                return true;
            case "account":
                if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
                    DialogUtils.showContactAlert(session.getMetricsTracker(), "digital card", response.getCustomerServicePhone(), response.getMessage(), null);
                    view.cancel();
                } else {
                    showError(response.getMessage());
                }
                return true;
            default:
                return false;
        }
    }
}
