/*
 * Wallet variant of the verification step: it supplies the request builders for the
 * CVV-with-date-of-birth and SSN-with-ZIP routes, the screen texts from the
 * digitalCard.verification content, and where to go next. Either success opens a new
 * WalletSettingsPresenter in the current section, and dismissal returns to a WalletPresenter.
 * Errors that carry a customer service phone get a two-button contact dialog instead of the
 * superclass handling.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class WalletVerificationController extends VerificationPresenter {

    public WalletVerificationController(SypiSdk plugin, DigitalCardPreferences preferences, boolean isCvv) {
        super(plugin, preferences, isCvv);
    }

    @Override
    public String getScreenName() {
        // Also the first word of the error dialog key, as in "wallet verify cvv".
        return "wallet";
    }

    @Override
    public void onCvvSuccess(ApiResponse response) {
        // Both success paths end on the same settings screen through navigateToModel, which keeps
        // the current section.
        PluginViewController view = host.getCachedView();
        WalletSettingsPresenter toWalletSettings = new WalletSettingsPresenter(host);
        view.navigateToModel(toWalletSettings);
    }

    @Override
    public void onSsnSuccess(ApiResponse response) {
        PluginViewController view = host.getCachedView();
        WalletSettingsPresenter toWalletSettings = new WalletSettingsPresenter(host);
        view.navigateToModel(toWalletSettings);
    }

    @Override
    public ApiResponse buildCvvRequest(boolean validate, String dob, String cvv) {
        // The request built by WalletRequests is passed straight to ApiResponse.parse.
        return ApiResponse.parse(WalletRequests.eligibilityByCvvRequest(dob, cvv));
    }

    @Override
    public ApiResponse buildSsnRequest(boolean validate, String ssn, String zip) {
        return ApiResponse.parse(WalletRequests.eligibilityBySsnRequest(ssn, zip));
    }


    @Override
    public VerificationView.VerificationTexts getScreenState() {
        // Input fields and buttons get whole LocalizedText entries so they can be applied and
        // styled, while descriptions and errors are taken as plain values. CVV and date-of-birth
        // keys live under cvv, SSN and ZIP keys under ssn, and a new object is built on each call.
        ConfigManager manager = host.getConfigManager();
        VerificationView.VerificationTexts texts = new VerificationView.VerificationTexts();
        texts.cancelText = manager.getContent("digitalCard", "verification", "cancelButton");
        texts.continueText = manager.getContent("digitalCard", "verification", "continueButton");
        texts.cvvPlaceholder = manager.getContent("digitalCard", "verification", "cvv", "cvvPlaceholder");
        texts.dobPlaceholder = manager.getContent("digitalCard", "verification", "cvv", "dobPlaceholder");
        texts.ssnPlaceholder = manager.getContent("digitalCard", "verification", "ssn", "ssnPlaceholder");
        texts.zipPlaceholder = manager.getContent("digitalCard", "verification", "ssn", "zipPlaceholder");
        texts.ssnHeader = manager.getContent("digitalCard", "verification", "ssn", "header");
        texts.cvvHeader = manager.getContent("digitalCard", "verification", "cvv", "header");
        texts.cvvDescription = manager.getContent("digitalCard", "verification", "cvv", "cvvDescription").getValue();
        texts.ssnDescription = manager.getContent("digitalCard", "verification", "ssn", "ssnDescription").getValue();
        texts.zipDescription = manager.getContent("digitalCard", "verification", "ssn", "zipDescription").getValue();
        texts.cvvError = manager.getContent("digitalCard", "verification", "cvv", "cvvError").getValue();
        texts.ssnError = manager.getContent("digitalCard", "verification", "ssn", "ssnError").getValue();
        texts.dobError = manager.getContent("digitalCard", "verification", "cvv", "dobError").getValue();
        texts.zipError = manager.getContent("digitalCard", "verification", "ssn", "zipError").getValue();
        return texts;
    }


    @Override
    public void onVerificationDismissed() {
        PluginViewController view = host.getCachedView();
        view.navigateToModel(new WalletPresenter(host));
    }

    @Override
    public void showError(ApiResponse response) {
        String defaultMessage = "Sorry, we were unable to complete your request at this time. Please try again.";
        String errorMessage = response.getMessageOrDefault(defaultMessage);
        String footerPhone = response.getCustomerServicePhone();
        if (TextUtils.isEmpty(footerPhone)) {
            super.showError(response);
        } else {
            String dialogKey = String.format("%s verify %s", this.getScreenName(), isCvv ? "cvv" : "ssn");
            VerificationErrorDialog dialog = new VerificationErrorDialog(dialogKey, errorMessage, footerPhone);
            DialogUtils.postDialogProvider(dialog);
        }
    }

    /**
     * A contact dialog with Cancel and Call buttons; both buttons finish by calling the outer
     * onVerificationDismissed.
     */
    public class VerificationErrorDialog extends DialogUtils.ContactDialog {

        public VerificationErrorDialog(String title, String message, String contactPhone) {
            super(title, null, message, "Cancel", "Call", contactPhone, null);
        }

        @Override
        public Dialog createDialog(Context context) {
            // The title and message are captured once and sent with whichever button event fires.
            final String[] args = {title, message};
            AlertDialog.Builder dialog = new AlertDialog.Builder(SypiSdk.wrapWithTheme(context));
            dialog.setTitle(subtitle);
            dialog.setMessage(message);
            dialog.setPositiveButton(positiveLabel, (dialogInterface, which) -> onPositiveClick(args, dialogInterface, which));
            dialog.setNegativeButton(negativeLabel, (dialogInterface, which) -> onNegativeClick(args, dialogInterface, which));
            Dialog result = dialog.create();
            // Touches outside don't dismiss the dialog, so closing it by touch goes through one of
            // the buttons and their events.
            result.setCanceledOnTouchOutside(false);
            return result;
        }

        private void onPositiveClick(String[] args, DialogInterface dialog, int which) {
            // Posts the button event, then the dialog's own event, dials the stored phone, and
            // leaves the verification screen.
            DialogBus.post("lockout_dialog_positive", args);
            DialogBus.post(eventName, null);
            ExternalLinks.dialPhone(phone);
            onVerificationDismissed();
        }

        private void onNegativeClick(String[] args, DialogInterface dialog, int which) {
            // Posts the same events as the positive button, but places no call.
            DialogBus.post("lockout_dialog_negative", args);
            DialogBus.post(eventName, null);
            onVerificationDismissed();
        }

    }
}
