/*
 * Configures the shared eligibility screen from BaseVerificationPresenter for the password-reset
 * flow. The constructor fills the PasswordResetController's step list with three labels from
 * config. Both request builders store the entered primary value in the controller before returning
 * a zip-based or a dob-based eligibility request. getViewState pulls labels, error messages and
 * placeholders from the resetPassword content, along with the username regex and maximum length
 * from the business rules. Default responses, CVV and SSN prompts and completion are passed on to
 * the controller.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.InputType;

import com.obrito.plugin.otp.OtpRequestFactory.OtpFlow;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordPresenter3 extends BaseVerificationPresenter {

    /**
     * Shared controller taken from the SDK; this presenter writes its step labels and the entered
     * value into it and delegates results to it.
     */
    public final PasswordResetController stepper;

    public ResetPasswordPresenter3(SypiSdk pluginManager) {
        super(pluginManager);
        stepper = pluginManager.getPasswordResetController();

        ArrayList<String> steps = new ArrayList<>();
        ConfigManager config = pluginManager.getConfigManager();
        // Labels are added in the order eligibility, verification, password; getSections reads the
        // list back from the controller.
        steps.add(config.getContent("resetPassword", "header", "stepEligibility").getValue());
        steps.add(config.getContent("resetPassword", "header", "stepVerification").getValue());
        steps.add(config.getContent("resetPassword", "header", "stepPassword").getValue());
        stepper.setChoices(steps);
    }

    @Override
    public ServiceRequest buildRequest(String phone, String dob) {
        // The value passed as phone is stored in the controller before the zip-based eligibility
        // request is built.
        stepper.setValue(phone);
        return PasswordResetRequests.eligibilityWithZip(phone, dob);
    }

    @Override
    public OtpFlow getMode() {
        return OtpFlow.PASSWORD_RESET;
    }

    @Override
    public ServiceRequest buildAltRequest(String phone, String dob) {
        // Stores the same value as buildRequest but builds the dob-based eligibility request
        // instead.
        stepper.setValue(phone);
        return PasswordResetRequests.eligibilityWithDob(phone, dob);
    }

    @Override
    public String getFlowName() {
        return "reset password";
    }

    @Override
    public EligibilityView createView(Context context) {
        EligibilityView view = super.createView(context);
        // The primary field takes plain text input, matching the username regex and length limit
        // set in getViewState.
        view.setPrimaryDataInputType(InputType.TYPE_CLASS_TEXT);
        return view;
    }

    @Override
    public void finish() {
        stepper.onPasswordResetSuccess();
    }

    @Override
    public EligibilityView.EligibilityViewState getViewState() {
        ConfigManager config = host.getConfigManager();
        EligibilityView.EligibilityViewState viewState = new EligibilityView.EligibilityViewState();
        viewState.setPrimaryInvalidMessage(config.getContent("resetPassword", "eligibility","fieldError").getValue());
        viewState.setPrimaryRequiredMessage(config.getContent("resetPassword", "eligibility","fieldDescription").getValue());
        // The international content keys supply the dob messages and the us keys supply the zip
        // messages.
        viewState.setDobInvalidMessage(config.getContent("resetPassword", "eligibility", "international","fieldError").getValue());
        viewState.setDobRequiredMessage(config.getContent("resetPassword", "eligibility", "international","fieldDescription").getValue());
        viewState.setZipInvalidMessage(config.getContent("resetPassword", "eligibility", "us", "fieldError").getValue());
        viewState.setZipRequiredMessage(config.getContent("resetPassword", "eligibility", "us", "fieldDescription").getValue());
        viewState.setHeaderText(config.getContent("resetPassword", "eligibility","title"));
        viewState.setPrimaryField(config.getContent("resetPassword", "eligibility", "fieldPlaceholder"));
        viewState.setContinueButtonText(config.getContent("resetPassword", "eligibility", "continueButton"));
        viewState.setCancelButtonText(config.getContent("resetPassword", "eligibility","cancelButton"));
        viewState.setZipField(config.getContent("resetPassword", "eligibility","us","fieldPlaceholder"));
        viewState.setDobField(config.getContent("resetPassword", "eligibility", "international","fieldPlaceholder"));
        viewState.setDobLabel(config.getContent("resetPassword", "eligibility", "international", "subTitle"));
        viewState.setDobLinkText(config.getContent("resetPassword", "eligibility", "international", "regionButton"));
        viewState.setZipLabel(config.getContent("resetPassword", "eligibility", "us", "subTitle"));
        viewState.setZipLinkText(config.getContent("resetPassword", "eligibility","us", "regionButton"));
        viewState.setAdditionalText(config.getContent("resetPassword", "header", "screenTitle"));
        // The region link stays off unless the resetPasswordRegion feature is true; false is the
        // fallback when the feature is absent.
        viewState.setAccountLinkEnabled(config.getFeatures().getBoolean("resetPasswordRegion", false));
        String testRegEx = config.getBusinessRules().getString("validation", "username", "regex");
        viewState.setPrimaryRegex(testRegEx);
        // The username maxCharacters business rule becomes the maximum length of the primary
        // field.
        int maxInt = config.getBusinessRules().getInt("validation", "username", "maxCharacters");
        viewState.setPrimaryMaxLength(maxInt);
        return viewState;
    }

    @Override
    public void handleDefault(ApiResponse response){
        // Default response handling is delegated to the controller, tagged with the flow name
        // reset password.
        stepper.handleResponse(response, getFlowName());
    }

    @Override
    public List<String> getSections() {
        return stepper.getChoices();
    }

    @Override
    public void onCvvRequired() {
        // The CVV and SSN prompts are steps the controller shows, not this screen.
        stepper.showVerifyCvvStep();
    }

    @Override
    public void onSsnRequired() {
        stepper.showVerifySsnStep();
    }
}
