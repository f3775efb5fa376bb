package com.obrito.plugin;

import android.content.Context;
import android.text.InputType;

import com.obrito.plugin.otp.OtpRequestFactory.OtpFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Eligibility step of the password reset flow; step navigation and state go through the shared
 * password reset controller.
 */
public class ResetPasswordPresenter3 extends BaseVerificationPresenter {

    public final PasswordResetController stepper;

    public ResetPasswordPresenter3(SypiSdk pluginManager) {
        super(pluginManager);
        stepper = pluginManager.getPasswordController();

        // The three step labels are set on the controller once, in the order eligibility,
        // verification, password.
        ArrayList<String> steps = new ArrayList<>();
        ConfigManager config = pluginManager.getConfigManager();
        steps.add(config.getContent("resetPassword", "header", "stepEligibility").getValue());
        steps.add(config.getContent("resetPassword", "header", "stepVerification").getValue());
        steps.add(config.getContent("resetPassword", "header", "stepPassword").getValue());
        stepper.setSteps(steps);
    }

    @Override
    public ServiceRequest createEligibilityRequest(String phone, String dob) {
        // The first input is stored on the controller before the eligibility request is built, so
        // later steps can read it back.
        stepper.setValue(phone);
        return PasswordResetRequests.eligibilityWithZip(phone, dob);
    }

    @Override
    public OtpFlow getFlowType() {
        return OtpFlow.PASSWORD_RESET;
    }

    @Override
    public ServiceRequest createResetRequest(String phone, String dob) {
        return PasswordResetRequests.eligibilityWithDob(phone, dob);
    }

    @Override
    public String getFlowName() {
        return "reset password";
    }

    @Override
    public EligibilityView createView(Context context) {
        EligibilityView view = super.createView(context);
        // The first field takes plain text rather than a digit keypad.
        view.setPrimaryDataInputType(InputType.TYPE_CLASS_TEXT);
        return view;
    }

    @Override
    public void clearFields() {
        // Clearing fields resets the controller through its success path.
        stepper.onPasswordResetSuccess();
    }

    @Override
    public EligibilityView.EligibilityViewState buildEligibilityStrings() {
        ConfigManager config = host.getConfigManager();
        EligibilityView.EligibilityViewState viewState = new EligibilityView.EligibilityViewState();
        viewState.setZipFormatText(config.getContent("resetPassword", "eligibility","fieldError").getText());
        viewState.setDobValue(config.getContent("resetPassword", "eligibility","fieldDescription").getValue());
        viewState.setZipHintText(config.getContent("resetPassword", "eligibility", "international","fieldError").getValue());
        viewState.setDobFormat(config.getContent("resetPassword", "eligibility", "international","fieldDescription").getValue());
        viewState.setDobRegexText(config.getContent("resetPassword", "eligibility", "us", "fieldError").getValue());
        viewState.setZipRegexText(config.getContent("resetPassword", "eligibility", "us", "fieldDescription").getValue());
        viewState.setContinueStyle(config.getContent("resetPassword", "eligibility","title"));
        viewState.setCancelStyle(config.getContent("resetPassword", "eligibility", "fieldPlaceholder"));
        viewState.setZipField(config.getContent("resetPassword", "eligibility", "continueButton"));
        viewState.setPrimaryStyle(config.getContent("resetPassword", "eligibility","cancelButton"));
        viewState.setZipStyle(config.getContent("resetPassword", "eligibility","us","fieldPlaceholder"));
        viewState.setAccountLinkStyle(config.getContent("resetPassword", "eligibility", "international","fieldPlaceholder"));
        viewState.setLabelStyle(config.getContent("resetPassword", "eligibility", "international", "subTitle"));
        viewState.setDobStyle(config.getContent("resetPassword", "eligibility", "international", "regionButton"));
        viewState.setHeaderStyle(config.getContent("resetPassword", "eligibility", "us", "subTitle"));
        viewState.setLinkStyle(config.getContent("resetPassword", "eligibility","us", "regionButton"));
        viewState.setLabelField(config.getContent("resetPassword", "header", "screenTitle"));
        // The region feature flag defaults to false when absent.
        viewState.setDobRequired(config.getFeatures().getFlag("resetPasswordRegion", false));
        // The username regex and maximum length come from business rules, not from content.
        String testRegEx = config.getBusinessRules().getRule("validation", "username", "regex");
        viewState.setDobHint(testRegEx);
        int maxInt = config.getBusinessRules().getRuleInt("validation", "username", "maxCharacters");
        viewState.setMaxLength(maxInt);
        return viewState;
    }

    @Override
    public void handleResponse(ApiResponse response){
        stepper.handleResponse(response, getFlowName());
    }

    @Override
    public List<String> getSteps() {
        return stepper.getSteps();
    }

    /**
     * Forward and back move to the controller's CVV and SSN steps.
     */
    @Override
    public void showNextStep() {
        stepper.showVerifyCvvStep();
    }

    @Override
    public void showPreviousStep() {
        stepper.showVerifySsnStep();
    }
}
