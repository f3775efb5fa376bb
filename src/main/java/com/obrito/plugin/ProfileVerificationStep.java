/*
 * Verification step for viewing or editing a profile section, built on BaseVerifyPresenter. It
 * supplies the request builders for CVV and date of birth, risk evaluation and eligibility, plus
 * the tracking names and OTP flow. After verification it sends the session to an edit presenter or
 * a section presenter chosen by profileField. Delivery options are passed straight to the
 * ProfileViewController.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;

public class ProfileVerificationStep extends BaseVerifyPresenter {

    //region Fields

    public String profileField;
    /**
     * Handed on unchanged to every presenter this step opens.
     */
    public ApplicantProfile dataSource;
    public ProfileViewController resultHandler;

    //endregion

    //region Constructor

    public ProfileVerificationStep(SypiSdk session, DigitalCardPreferences digitalCard, String profileField, ApplicantProfile dataSource,
                                   ProfileViewController resultHandler) {
        super(session, digitalCard);
        this.profileField = profileField;
        this.dataSource = dataSource;
        this.resultHandler = resultHandler;
    }

    //endregion

    //region Overrides

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods deliveryOptions) {
        // Only forwards the options; the controller decides what to show.
        resultHandler.onDeliveryOptions(deliveryOptions);
    }

    @Override
    public ApiResponse buildRequest(String cvv, String ssn) {
        // The parameter names say ssn, but the value is sent to cvvDobRequest as its second
        // argument.
        return ApiResponse.parse(ProfileRequests.cvvDobRequest(cvv, ssn));
    }

    @Override
    public ApiResponse buildResponse() {
        return ApiResponse.parse(ProfileRequests.evaluateRiskRequest());
    }

    @Override
    public void onVerified(boolean hasActivitySections) {
        // The flag also chooses the tracking mode: true logs "view profile verify cvv", false logs
        // "view profile verify ssn".
        EditSectionPresenter adapter = new EditSectionPresenter(session,
                authState, hasActivitySections, profileField, dataSource);

        String mode = hasActivitySections ? "view profile verify cvv" : "view profile verify ssn";

        android.support.v4.media.d_2.k(session, mode);
        // Navigation goes through the session's cached view, which opens the edit presenter.
        session.getCachedView().navigateToModel(adapter);
    }

    @Override
    public String getMode() {
        return "view profile";
    }

    @Override
    public OtpRequestFactory.OtpFlow getOtpPurpose() {
        return OtpRequestFactory.OtpFlow.VIEW_EDIT_PROFILE;
    }

    @Override
    public String getCvvField() {
        return "Manual Verification";
    }

    @Override
    public String getSsnField() {
        return "Verify to view profile";
    }

    @Override
    public ApiResponse buildAltRequest(String lastname, String dob) {
        return ApiResponse.parse(ProfileRequests.eligibilityRequest(lastname, dob));
    }

    @Override
    public boolean hasSections(ApiResponse response) {
        // The response is not read; the choice rests only on profileField. A value not listed
        // navigates nowhere, and a null profileField throws at the switch.
        switch (profileField) {
            case "annual net income":
                session.getCachedView().navigateToModel(new AnnualNetIncomePresenter(session, dataSource));
                break;
            case "contact information":
                session.getCachedView().navigateToModel(new ProfileContactPresenter(session, dataSource));
                break;
            case "address":
                session.getCachedView().navigateToModel(new AddressProfilePresenter(session, dataSource));
                break;
        }
        // Returns true whichever branch ran, including when nothing matched.
        return true;
    }

    //endregion


}
