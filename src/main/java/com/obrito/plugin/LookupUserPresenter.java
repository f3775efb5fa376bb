package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.obrito.plugin.otp.OtpRequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up a user id through the eligibility flow, which has three steps.
 */
public class LookupUserPresenter extends BaseVerificationPresenter {

    public final UserIdLookupController lookupViewModel;

    public LookupUserPresenter(SypiSdk home) {
        super(home);

        // get model from home
        lookupViewModel = home.getUserIdLookupController();

        // step headers
        ConfigManager config = home.getConfigManager();
        // Step titles follow the order eligibility, verification, login.
        List<String> options = new ArrayList<>();
        options.add(config.getContent("lookupUserId", "header", "stepEligibility").getValue());
        options.add(config.getContent("lookupUserId", "header", "stepVerification").getValue());
        options.add(config.getContent("lookupUserId", "header", "stepLogin").getValue());
        lookupViewModel.setSteps(options);
    }

    @Override
    public EligibilityView.EligibilityViewState createViewState() {
        ConfigManager config = host.getConfigManager();
        EligibilityView.EligibilityViewState viewModel = new EligibilityView.EligibilityViewState();

        viewModel.setFieldErrorText(config.getContent("lookupUserId", "eligibility", "fieldError").getValue());
        viewModel.setFieldDescriptionText(config.getContent("lookupUserId", "eligibility", "fieldDescription").getValue());

        viewModel.setInternationalFieldErrorText(config.getContent("lookupUserId", "eligibility", "international", "fieldError").getValue());
        viewModel.setInternationalFieldDescriptionText(config.getContent("lookupUserId", "eligibility", "international", "fieldDescription").getValue());

        viewModel.setUsFieldErrorText(config.getContent("lookupUserId", "eligibility", "us", "fieldError").getValue());
        viewModel.setUsFieldDescriptionText(config.getContent("lookupUserId", "eligibility", "us", "fieldDescription").getValue());

        viewModel.setTitle(config.getContent("lookupUserId", "eligibility", "title"));
        viewModel.setFieldPlaceholder(config.getContent("lookupUserId", "eligibility", "fieldPlaceholder"));

        viewModel.setContinueButton(config.getContent("lookupUserId", "eligibility", "continueButton"));
        viewModel.setCancelButton(config.getContent("lookupUserId", "eligibility", "cancelButton"));

        viewModel.setUsFieldPlaceholder(config.getContent("lookupUserId", "eligibility", "us", "fieldPlaceholder"));
        viewModel.setInternationalFieldPlaceholder(config.getContent("lookupUserId", "eligibility", "international", "fieldPlaceholder"));
        viewModel.setInternationalSubTitle(config.getContent("lookupUserId", "eligibility", "international", "subTitle"));
        viewModel.setInternationalRegionButton(config.getContent("lookupUserId", "eligibility", "international", "regionButton"));
        viewModel.setUsSubTitle(config.getContent("lookupUserId", "eligibility", "us", "subTitle"));
        viewModel.setUsRegionButton(config.getContent("lookupUserId", "eligibility", "us", "regionButton"));
        viewModel.setScreenTitle(config.getContent("lookupUserId", "header", "screenTitle"));

        // Choosing a region is disabled unless the feature is set in config.
        viewModel.setRegionSelectionEnabled(config.getFeatures().getBoolean("lookupUserIdRegion", false));

        // Input is checked with the card number rules from the business config.
        viewModel.setFieldRegex(config.getBusinessRules().getString("validation", "cardNumber", "regex"));
        viewModel.setMaxCharacters(config.getBusinessRules().getInt("validation", "cardNumber", "maxCharacters"));
        return viewModel;
    }

    @Override
    public void startLogin() {
        lookupViewModel.startLoginFlow();
    }

    @Override
    public ServiceRequest createZipRequest(String region, String zipCode) {
        return ApiRequests.eligibilityByZip(region, zipCode);
    }

    @Override
    public ServiceRequest createAccountRequest(String userAccount, String dob) {
        return ApiRequests.eligibilityByDob(userAccount, dob);
    }

    @Override
    public EligibilityView createEligibilityView(Context viewContext) {
        return new EditTextConfigurator(viewContext);
    }

    /**
     * A response counts as success only if it has a non-empty user_id. That id is saved as pending
     * input for the login step.
     */
    @Override
    public void onEligibilityResponse(ApiResponse response) {
        if (isSuccessful(response)) {
            String userId = JsonUtils.getStringOrEmpty(response.getJson(), "user_id");
            lookupViewModel.setPendingInput(userId);
        } else {
            DialogUtils.showFailure(host.getMetricsTracker(), getAnalyticsName());
        }
    }

    @Override
    public String getAnalyticsName() {
        return "lookup userid";
    }

    @Override
    public List<String> getStepTitles() {
        return lookupViewModel.getSteps();
    }

    @Override
    public boolean isSuccessful(ApiResponse response) {
        // A missing user_id gives an empty string, so a response without it fails.
        return !TextUtils.isEmpty(JsonUtils.getStringOrEmpty(response.getJson(), "user_id"));
    }

    @Override
    public OtpRequestFactory.OtpFlow getOtpFlow() {
        return OtpRequestFactory.OtpFlow.LOOKUP_USER;
    }

    @Override
    public void startCvvVerification() {
        lookupViewModel.startCvvVerification();
    }

    @Override
    public void startSsnVerification() {
        lookupViewModel.startSsnVerification();
    }
}
