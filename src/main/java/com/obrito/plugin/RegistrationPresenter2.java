/*
 * Eligibility step of user registration. The constructor gives the shared registration flow its
 * three step labels, and getViewState fills every label, message and validation rule from
 * configuration. onReady can prefill and submit from approval info. Responses lead to profile
 * creation, a CVV or SSN screen, or a failure dialog. A non-ZIP continue shows a dialog whose OK
 * button starts login.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.otp.OtpRequestFactory;

import java.util.ArrayList;
import java.util.List;

public class RegistrationPresenter2 extends BaseVerificationPresenter {
    public final RegistrationFlow progressTracker;

    public RegistrationPresenter2(SypiSdk session) {
        super(session);
        progressTracker = session.getRegistrationFlow();
        // Labels are added in step order, eligibility then verification then register, and
        // getSections returns them from the flow.
        List<String> tags = new ArrayList<>();
        ConfigManager configManager = session.getConfigManager();
        tags.add(configManager.getContent("userRegistration", "header", "stepEligibility").getValue());
        tags.add(configManager.getContent("userRegistration", "header", "stepVerification").getValue());
        tags.add(configManager.getContent("userRegistration", "header", "stepRegister").getValue());
        progressTracker.setTags(tags);
    }

    @Override
    public ServiceRequest buildRequest(String ssn, String dob) {
        return EligibilityRequests.newZipEligibilityRequest(ssn, dob);
    }

    @Override
    public ServiceRequest buildAltRequest(String cardNumber, String cvv) {
        // Builds the DOB-based eligibility request, passing both arguments through in order.
        return EligibilityRequests.newDobEligibilityRequest(cardNumber, cvv);
    }

    @Override
    public EligibilityView newScreen(Context context) {
        return new EditTextConfigurator(context);
    }

    @Override
    public void finish() {
        progressTracker.startLogin();
    }


    @Override
    public EligibilityView.EligibilityViewState getViewState() {
        ConfigManager configManager = host.getConfigManager();
        EligibilityView.EligibilityViewState labels = new EligibilityView.EligibilityViewState();
        // The invalid and required messages come from fieldError and fieldDescription under the
        // base, international and us paths. These set the primary field, DOB and ZIP messages in
        // that order.
        String mmddyy = configManager
                .getContent("userRegistration", "eligibility", "fieldError")
                .getValue();
        labels.setPrimaryInvalidMessage(mmddyy);
        String valueEntry = configManager
                .getContent("userRegistration", "eligibility", "fieldDescription")
                .getValue();
        labels.setPrimaryRequiredMessage(valueEntry);
        String cvvEmpty = configManager
                .getContent("userRegistration", "eligibility", "international", "fieldError")
                .getValue();
        labels.setDobInvalidMessage(cvvEmpty);
        String cvvError = configManager
                .getContent("userRegistration", "eligibility", "international", "fieldDescription")
                .getValue();
        labels.setDobRequiredMessage(cvvError);
        String cvvInvalid = configManager
                .getContent("userRegistration", "eligibility", "us", "fieldError")
                .getValue();
        labels.setZipInvalidMessage(cvvInvalid);
        String cardLength = configManager
                .getContent("userRegistration", "eligibility", "us", "fieldDescription")
                .getValue();
        labels.setZipRequiredMessage(cardLength);

        labels.setHeaderText(configManager.getContent("userRegistration", "eligibility", "title"));
        labels.setPrimaryField(configManager.getContent("userRegistration", "eligibility", "fieldPlaceholder"));
        labels.setContinueButtonText(configManager.getContent("userRegistration", "eligibility", "continueButton"));
        labels.setCancelButtonText(configManager.getContent("userRegistration", "eligibility", "cancelButton"));
        labels.setZipField(configManager.getContent("userRegistration", "eligibility", "us", "fieldPlaceholder"));
        labels.setDobField(configManager.getContent("userRegistration", "eligibility", "international", "fieldPlaceholder"));
        labels.setDobLabel(configManager.getContent("userRegistration", "eligibility", "international", "subTitle"));
        labels.setDobLinkText(configManager.getContent("userRegistration", "eligibility", "international", "regionButton"));
        labels.setZipLabel(configManager.getContent("userRegistration", "eligibility", "us", "subTitle"));
        labels.setZipLinkText(configManager.getContent("userRegistration", "eligibility", "us", "regionButton"));

        labels.setAdditionalText(configManager.getContent("userRegistration", "header", "screenTitle"));

        // The region link stays disabled when the registrationRegion feature is missing.
        labels.setAccountLinkEnabled(configManager.getFeatures().getBoolean("registrationRegion", false));

        // The primary field is validated with the regex and maximum length from the cardNumber
        // rules.
        labels.setPrimaryRegex(configManager.getBusinessRules().getString("validation","cardNumber","regex"));
        labels.setPrimaryMaxLength(configManager.getBusinessRules().getInt("validation","cardNumber","maxCharacters"));
        return labels;
    }

    @Override
    public void handleDefault(ApiResponse response) {
        // Only "registration_create" leads to profile creation, using the account set earlier. Any
        // other action shows the failure dialog for the "register" flow.
        if (response.getAction().equals("registration_create")) {
            progressTracker.createProfile(account);
        } else {
            DialogUtils.showFailure(host.getMetricsTracker(), getFlowName());
        }
    }

    @Override
    public List<String> getSections() {
        return progressTracker.getTags();
    }

    @Override
    public void onCvvRequired() {
        // The approval info is handed to the CVV screen, and the metric is sent with PRS value
        // "2".
        RegisterPresenter verify = new RegisterPresenter(host);
        verify.setListener(account);
        host.getCachedView().navigate(PluginSection.LOGIN, verify);
        host.getMetricsTracker().screenView("register verify cvv").setPrs("2").send();
    }

    @Override
    public void onSsnRequired() {
        RegistrationVerifySsnScreen regVerifySsnScreen = new RegistrationVerifySsnScreen(host);
        regVerifySsnScreen.setRegistrationData(account);
        host.getCachedView().navigate(PluginSection.LOGIN, regVerifySsnScreen);
        TrackingEvent tracking = host.getMetricsTracker().screenView("register verify ssn");
        // Expedited registrations are tagged with an alias before the shared PRS value is sent.
        if (progressTracker.isExpedited()) {
            tracking.setApplicationAlias("expedited registration");
        }
        tracking.setPrs("2").send();
    }

    /**
     * Static, so the dialog's cancel button closes the dialog without touching this presenter.
     */
    public static void onDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Filled through setAccount. onReady does nothing while it is null, and it is passed on to
     * profile creation and the verify screens.
     */
    public ApprovalInfo account;

    /**
     * Set approval info object.
     *
     * @param account the approvalInfo object.
     */
    public void setAccount(ApprovalInfo account) {
        this.account = account;
    }

    /**
     * Submit automatic acct details.
     */
    @Override
    public void onReady() {
        if (account == null) {
            return;
        }
        // Removes all whitespace from the temporary pass, so "1234 5678" becomes "12345678". The
        // fields are then filled and submitted with an empty third argument and false.
        String cardNumber = account.getTempPass().getValue().replaceAll("\\s", "");
        String zip = account.getZipCode();
        fillAccountFields(cardNumber, zip);
        onContinue(cardNumber, zip, "", false);
    }

    @Override
    public void onContinueWithText(String text, boolean zipCode) {
        // ZIP entries go to the base handling. Anything else starts the view timer and shows the
        // confirmation dialog with the entered text.
        if (zipCode) {
            super.onContinueWithText(text, true);
        } else {
            host.getCachedView().startTimer();
            showDialog(text);
        }
    }

    @Override
    public OtpRequestFactory.OtpFlow getMode() {
        return OtpRequestFactory.OtpFlow.REGISTRATION;
    }

    private Dialog buildErrorDialog(String errorMessage, Context context) {
        // Cancelable. OK calls finish, which starts login, and Cancel only dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.sypi_ok, (dialog, which) -> onConfirm(dialog, which))
                .setNegativeButton(
                        R.string.sypi_cancel,
                        (dialog, which) -> onDismiss(dialog, which))
                .create();
    }

    public void fillAccountFields(String cardNumber, String zip) {
        viewRef.get().setAcctNumEditText(cardNumber);
        viewRef.get().setZipEditText(zip);
    }

    public final void showDialog(String message) {
        // The dialog is built later by the provider, once a Context is available.
        DialogUtils.postDialogProvider(context -> buildErrorDialog(message, context));
    }

    private void onConfirm(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public String getFlowName() {
        return "register";
    }
}
