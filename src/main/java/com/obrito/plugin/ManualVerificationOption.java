/*
 * Supplies the wallet-specific parts of a verification presenter: eligibility requests by CVV or
 * by SSN, a risk-evaluation request, the OTP purpose and the screens to open afterwards. Each
 * request is built by WalletRequests and parsed at once into an ApiResponse. Navigation goes
 * through the session's cached PluginViewController. It opens wallet verification after a check,
 * wallet settings when hasSections is asked, and the wallet screen on dismiss.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.OtpRequestFactory.OtpFlow;

public class ManualVerificationOption extends BaseVerifyPresenter {
    public ManualVerificationOption(SypiSdk plugin, DigitalCardPreferences digitalCard) {
        super(plugin, digitalCard);
    }

    @Override
    public ApiResponse buildRequest(String ssn, String cvv) {
        ServiceRequest request = WalletRequests.eligibilityByCvvRequest(ssn, cvv);
        return ApiResponse.parse(request);
    }

    @Override
    public void onVerified(boolean passed) {
        String eventName;
        // A passing check is recorded as "wallet verify cvv" and a failing one as "wallet verify
        // ssn". The same flag is passed on to WalletVerificationController.
        if (passed) {
            eventName = "wallet verify cvv";
        } else {
            eventName = "wallet verify ssn";
        }
        android.support.v4.media.d_2.k(session, eventName);
        WalletVerificationController provider = new WalletVerificationController(session, authState, passed);
        PluginViewController view = session.getCachedView();
        view.navigateToModel(provider);
    }

    @Override
    public String getMode() {
        return "wallets";
    }

    @Override
    public ApiResponse buildResponse() {
        ServiceRequest request = WalletRequests.evaluateRiskRequest();
        return ApiResponse.parse(request);
    }

    @Override
    public boolean hasSections(ApiResponse response) {
        PluginViewController view = session.getCachedView();
        WalletSettingsPresenter provider = new WalletSettingsPresenter(session);
        view.navigateToModel(provider);
        // Navigates without reading the response and always reports true.
        return true;
    }

    @Override
    public OtpFlow getOtpPurpose() {
        return OtpFlow.WALLETS;
    }

    @Override
    public void onDismiss() {
        PluginViewController view = session.getCachedView();
        WalletPresenter provider = new WalletPresenter(session);
        view.navigateToModel(provider);
    }

    @Override
    public ApiResponse buildAltRequest(String ssn, String cvv) {
        ServiceRequest request = WalletRequests.eligibilityBySsnRequest(ssn, cvv);
        return ApiResponse.parse(request);
    }

    @Override
    public String getCvvField() {
        return "Manual Verification";
    }

    @Override
    public String getSsnField() {
        return "Verify to view wallets";
    }
}
