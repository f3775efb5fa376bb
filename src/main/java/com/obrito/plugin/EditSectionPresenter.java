/*
 * Verification step shown before a profile section can be edited. The CVV path sends a
 * card/CVV-DOB request and the SSN path sends an eligibility request. On success, either path
 * opens the editor presenter that matches sectionName, and dismissing the step pops the account
 * section back to the "qe" tag.
 */
package com.obrito.plugin;

public class EditSectionPresenter extends VerificationPresenter {
    public String sectionName;
    public ApplicantProfile listener;

    public EditSectionPresenter(
            SypiSdk session,
            DigitalCardPreferences authState,
            boolean isCvv,
            String sectionName,
            ApplicantProfile listener) {
        super(session, authState, isCvv);
        this.sectionName = sectionName;
        this.listener = listener;
    }

    @Override
    public ApiResponse buildCvvRequest(boolean isAutomatedRequest, String cardNum, String cvv) {
        // Both builders ignore the automated-request flag and parse the request result into an
        // ApiResponse.
        return ApiResponse.parse(ProfileRequests.cvvDobRequest(cardNum, cvv));
    }

    @Override
    public ApiResponse buildSsnRequest(boolean isAutomatedRequest, String ssn, String zip) {
        return ApiResponse.parse(ProfileRequests.eligibilityRequest(ssn, zip));
    }

    @Override
    public VerificationView.VerificationTexts getScreenState() {
        ConfigManager configManager = host.getConfigManager();
        return VerificationView.loadTexts(configManager);
    }

    @Override
    public void onCvvSuccess(ApiResponse successResponse) {
        // Matches exact lowercase section names. An unknown name does nothing and leaves the
        // verification screen in place, and a null name throws from the switch.
        switch (sectionName) {
            case "contact information":
                host.getCachedView().navigateToModel(new ProfileContactPresenter(host, listener));
                break;
            case "address":
                host.getCachedView().navigateToModel(new AddressProfilePresenter(host, listener));
                break;
            case "annual net income":
                host.getCachedView().navigateToModel(new AnnualNetIncomePresenter(host, listener));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSsnSuccess(ApiResponse successResponse) {
        // Same routing as the CVV path, so both verification methods open the same editor for a
        // given section.
        switch (sectionName) {
            case "contact information":
                host.getCachedView().navigateToModel(new ProfileContactPresenter(host, listener));
                break;
            case "address":
                host.getCachedView().navigateToModel(new AddressProfilePresenter(host, listener));
                break;
            case "annual net income":
                host.getCachedView().navigateToModel(new AnnualNetIncomePresenter(host, listener));
                break;
            default:
                break;
        }
    }

    @Override
    public void onVerificationDismissed() {
        // Pops back to the "qe" tag within the account section instead of going to the section
        // root.
        OperationList operations = new OperationList.OperationListBuilder()
                .popToTag(PluginSection.ACCOUNT, "qe")
                .build();
        host.getCachedView().navigateTo(operations);
    }

    @Override
    public String getScreenName() {
        // Produces, for example, "view profile verify cvv" when isCvv is true and "view profile
        // verify ssn" otherwise.
        return String.format("%s %s",
                "view profile verify",
                isCvv
                        ? "cvv"
                        : "ssn");
    }
}
