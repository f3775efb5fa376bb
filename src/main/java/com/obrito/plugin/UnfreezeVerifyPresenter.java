/*
 * Drives the verification step of unfreezing a card through the shared verify flow of its base
 * class. It supplies the unfreeze risk and eligibility requests (by CVV, or by SSN as the
 * alternate), the one-time-password purpose, and the field and mode labels. Delivery options go to
 * the given callbacks. A successful check leads to the unfreeze verification screen, and finishing
 * the flow also resets the card view.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;

public class UnfreezeVerifyPresenter extends BaseVerifyPresenter {

    public final OtpRequestFactory.OtpCallbacks callback;
    public final FreezeCardFeature verifier;

    public UnfreezeVerifyPresenter(SypiSdk session, DigitalCardPreferences authState,
                                   FreezeCardFeature verifier, OtpRequestFactory.OtpCallbacks callback) {

        super(session, authState);

        this.callback = callback;
        this.verifier = verifier;
    }

    @Override
    public ApiResponse buildResponse() {
        return ApiResponse.parse(CreditCardRequests.unfreezeEvaluateRiskRequest());
    }

    /**
     * Accepts only responses whose action is "credit_card_unfreeze". As a side effect of
     * accepting, it resets the verifier's session before returning true.
     */
    @Override
    public boolean hasSections(ApiResponse response) {

        if (!response.getAction().equals("credit_card_unfreeze")) {
            return false;
        }

        verifier.resetSession();

        return true;
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods deliveryOptions) {
        callback.onDeliveryOptions(deliveryOptions);
    }

    /**
     * The `cvv` flag selects the tracking label and is passed on to the next screen, so that
     * screen knows which method verified the user.
     */
    @Override
    public void onVerified(boolean cvv) {
        UnfreezeAccountVerification  veriffiedScreen = new
                UnfreezeAccountVerification(session, authState, verifier, cvv);

        if (cvv) {
            android.support.v4.media.d_2.k(session, "unfreeze account verify cvv");
        } else {
            android.support.v4.media.d_2.k(session, "unfreeze account verify ssn");

        }
        session.getCachedView().navigateToModel(veriffiedScreen);
    }

    @Override
    public void finishFlow() {
        // The base flow finishes first, and then the card view is reset.
        super.finishFlow();
        verifier.resetCardView();
    }

    /**
     * The primary request checks eligibility by CVV, and `buildAltRequest` below does the same by
     * SSN, each with the same two fields.
     */
    @Override
    public ApiResponse buildRequest(String field1, String field2) {
        return ApiResponse.parse(CreditCardRequests.unfreezeEligibilityByCvv(field1, field2));
    }

    @Override
    public OtpRequestFactory.OtpFlow getOtpPurpose() {
        return OtpRequestFactory.OtpFlow.UNFREEZE_ACCOUNT;
    }

    @Override
    public ApiResponse buildAltRequest(String field1, String field2) {
        return ApiResponse.parse(CreditCardRequests.unfreezeEligibilityBySsn(field1, field2));
    }

    @Override
    public String getCvvField() {
        return "Manual Verification";
    }

    @Override
    public String getSsnField() {
        return "Verify to unfreeze card";
    }

    @Override
    public String getMode() {
        return "unfreeze account";
    }
}
