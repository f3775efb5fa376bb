/*
 * Drives the forgot-user-id flow on top of BaseVerificationPresenter, which runs the shared
 * verification steps. The constructor loads three step headers from config into the shared
 * UserIdLookupController, and getSections reads them back from there. getViewState fills the
 * eligibility screen with texts and validation rules for a card-number field, a us zip-code field
 * and an international date-of-birth field. The request builders map a zip or date-of-birth check
 * onto ApiRequests, and handleDefault moves to login only when the response carries a non-empty
 * user_id, otherwise showing a failure dialog. The finish, cvv and ssn hooks hand control to the
 * controller.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.obrito.plugin.otp.OtpRequestFactory;

import java.util.ArrayList;
import java.util.List;

public class LookupUserPresenter extends BaseVerificationPresenter {

    public final UserIdLookupController lookupViewModel;

    public LookupUserPresenter(SypiSdk home) {
        super(home);

        // get model from home
        lookupViewModel = home.getUserIdLookupController();

        // step headers
        ConfigManager config = home.getConfigManager();
        List<String> options = new ArrayList<>();
        options.add(config.getContent("lookupUserId", "header", "stepEligibility").getValue());
        options.add(config.getContent("lookupUserId", "header", "stepVerification").getValue());
        options.add(config.getContent("lookupUserId", "header", "stepLogin").getValue());
        // The headers are stored on the controller rather than this presenter, so getSections
        // returns whatever the controller holds when it is called.
        lookupViewModel.setUserIds(options);
    }

    @Override
    public EligibilityView.EligibilityViewState getViewState() {
        ConfigManager config = host.getConfigManager();
        EligibilityView.EligibilityViewState viewModel = new EligibilityView.EligibilityViewState();

        // Invalid-input messages come from fieldError content and required-field messages reuse
        // fieldDescription, for each of the three fields.
        viewModel.setPrimaryInvalidMessage(config.getContent("lookupUserId", "eligibility", "fieldError").getValue());
        viewModel.setPrimaryRequiredMessage(config.getContent("lookupUserId", "eligibility", "fieldDescription").getValue());

        // The international config branch feeds the date-of-birth field and the us branch feeds
        // the zip-code field.
        viewModel.setDobInvalidMessage(config.getContent("lookupUserId", "eligibility", "international", "fieldError").getValue());
        viewModel.setDobRequiredMessage(config.getContent("lookupUserId", "eligibility", "international", "fieldDescription").getValue());

        viewModel.setZipInvalidMessage(config.getContent("lookupUserId", "eligibility", "us", "fieldError").getValue());
        viewModel.setZipRequiredMessage(config.getContent("lookupUserId", "eligibility", "us", "fieldDescription").getValue());

        viewModel.setHeaderText(config.getContent("lookupUserId", "eligibility", "title"));
        viewModel.setPrimaryField(config.getContent("lookupUserId", "eligibility", "fieldPlaceholder"));

        viewModel.setContinueButtonText(config.getContent("lookupUserId", "eligibility", "continueButton"));
        viewModel.setCancelButtonText(config.getContent("lookupUserId", "eligibility", "cancelButton"));

        viewModel.setZipField(config.getContent("lookupUserId", "eligibility", "us", "fieldPlaceholder"));
        viewModel.setDobField(config.getContent("lookupUserId", "eligibility", "international", "fieldPlaceholder"));
        viewModel.setDobLabel(config.getContent("lookupUserId", "eligibility", "international", "subTitle"));
        viewModel.setDobLinkText(config.getContent("lookupUserId", "eligibility", "international", "regionButton"));
        viewModel.setZipLabel(config.getContent("lookupUserId", "eligibility", "us", "subTitle"));
        viewModel.setZipLinkText(config.getContent("lookupUserId", "eligibility", "us", "regionButton"));
        viewModel.setAdditionalText(config.getContent("lookupUserId", "header", "screenTitle"));

        // The link that switches region is shown only when the lookupUserIdRegion feature is on,
        // with false passed as the fallback.
        viewModel.setAccountLinkEnabled(config.getFeatures().getBoolean("lookupUserIdRegion", false));

        // Card-number validation comes from business rules rather than content: the regex and the
        // maximum character count.
        viewModel.setPrimaryRegex(config.getBusinessRules().getString("validation", "cardNumber", "regex"));
        viewModel.setPrimaryMaxLength(config.getBusinessRules().getInt("validation", "cardNumber", "maxCharacters"));
        return viewModel;
    }

    @Override
    public void finish() {
        lookupViewModel.startLoginFlow();
    }

    @Override
    public ServiceRequest buildRequest(String region, String zipCode) {
        // The zip path sends region and zip code; buildAltRequest below sends the account and date
        // of birth instead.
        return ApiRequests.eligibilityByZip(region, zipCode);
    }

    @Override
    public ServiceRequest buildAltRequest(String userAccount, String dob) {
        return ApiRequests.eligibilityByDob(userAccount, dob);
    }

    @Override
    public EligibilityView newScreen(Context viewContext) {
        // The eligibility screen for this flow is an EditTextConfigurator.
        return new EditTextConfigurator(viewContext);
    }

    /**
     * A response counts as success only if it has a non-empty user_id. That id is saved as pending
     * input and the login step shown.
     */
    @Override
    public void handleDefault(ApiResponse response) {
        // Both this branch and isHandledByHost read user_id the same way; for example a response
        // with user_id abc logs in with abc, while a missing or empty user_id shows the failure
        // dialog under the flow name lookup userid.
        if (isHandledByHost(response)) {
            String userId = JsonUtils.getStringOrEmpty(response.getJson(), "user_id");
            lookupViewModel.loginWithInput(userId);
        } else {
            DialogUtils.showFailure(host.getMetricsTracker(), getFlowName());
        }
    }

    @Override
    public String getFlowName() {
        return "lookup userid";
    }

    @Override
    public List<String> getSections() {
        return lookupViewModel.getUserIds();
    }

    @Override
    public boolean isHandledByHost(ApiResponse response) {
        return !TextUtils.isEmpty(JsonUtils.getStringOrEmpty(response.getJson(), "user_id"));
    }

    @Override
    public OtpRequestFactory.OtpFlow getMode() {
        // Tells the shared verification code which passcode flow this is, the lookup-user one.
        return OtpRequestFactory.OtpFlow.LOOKUP_USER;
    }

    @Override
    public void onCvvRequired() {
        // CVV and SSN steps are started by the controller, not by this presenter.
        lookupViewModel.startCvvVerification();
    }

    @Override
    public void onSsnRequired() {
        lookupViewModel.startSsnVerification();
    }
}
