/*
 * Shows dialogs through the SDK's dialog controller, always wrapping them in a SypiDialogFragment
 * under the tag "SypiDialog". Each post method queues the matching show method on the main thread,
 * so it can be called from any thread. The higher-level helpers pair a posted dialog with a
 * metrics event. ContactDialog is a factory for dialogs with a Call button, whose buttons post bus
 * events and can dial a number.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public final class DialogUtils {

    /**
     * Show alert dialog.
     */
    public static void showDialog(CharSequence message, CharSequence title) {
        SypiDialogFragment dialog = SypiDialogFragment.create(message, title);
        // Every show method uses the same tag, so the controller sees all these dialogs under one
        // name.
        SypiSdk.getInstance().getDialogController().showDialog(dialog, "SypiDialog");
    }

    /**
     * Show alert. Could be called from non UI thread,  would be scheduled to the main thread loop
     * automatically.
     *
     * @param title - string title
     * @param message string message
     */
    public static void postDialog(final CharSequence message, final CharSequence title) {
        MainThread.post(() -> DialogUtils.showDialog(message, title));
    }

    /**
     * Show message. Could be called from non UI thread,  would be scheduled to the main thread loop
     * automatically.
     *
     * @param message string message
     */
    public static void postMessage(final CharSequence message) {
        MainThread.post(() -> DialogUtils.showMessage(message));
    }

    /**
     * Show message dialog.
     */
    public static void showMessage(CharSequence message) {
        SypiDialogFragment dialog = SypiDialogFragment.create(message);
        SypiSdk.getInstance().getDialogController().showDialog(dialog, "SypiDialog");
    }

    public static void postDialogProvider(DialogBus.DialogFactory provider) {
        MainThread.post(() -> DialogUtils.showDialogProvider(provider));
    }

    public static void showDialogProvider(DialogBus.DialogFactory provider) {
        SypiDialogFragment dialog = SypiDialogFragment.create(provider);
        SypiSdk.getInstance().getDialogController().showDialog(dialog, "SypiDialog");
    }

    public static void showGenericError() {
        String message = "Sorry, we were unable to complete your request at this time. Please try again.";
        postMessage(message);
    }

    public static void showApiError(ApiResponse response, String defTitle) {
        // A response with no message falls back to the generic apology text.
        String message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");
        String phone = response.getCustomerServicePhone();
        // With no service phone the user gets a plain titled dialog; otherwise they get a contact
        // dialog that can call.
        if (TextUtils.isEmpty(phone)) {
            postDialog(message, defTitle);
        } else {
            // defTitle is passed as the ContactDialog title, which only goes into the bus
            // arguments, and the subtitle is null, so the shown dialog has no title.
            postDialogProvider(new ContactDialog(defTitle, null, message, "Cancel", "Call", phone, null));
        }
    }

    public static void showDefaultApiError(ApiResponse response) {
        showApiError(response, "Error");
    }


    public static void showFailure(MetricsTracker tracker, String screenName) {
        showGenericError();
        // The error metric records the same text that the generic dialog shows.
        tracker.errorAlert(screenName, "Sorry, we were unable to complete your request at this time. Please try again.").send();
    }

    public static void showMessageAlert(MetricsTracker analytics, String screenName, String message) {
        postMessage(message);
        analytics.errorAlert(screenName, message).send();
    }

    public static void showAlert(MetricsTracker analytics, String screenName, String message, String title) {
        postDialog(message, title);
        analytics.errorAlert(screenName, message).send();
    }

    public static void showContactAlert(MetricsTracker analytics, String screenName, String phoneNumber, String message, String track) {
        showContactDialog(analytics, screenName, phoneNumber, null, message, track);
    }

    public static void showContactDialog(MetricsTracker analytics, String screenName, String phoneNumber, String title, String message, String track) {
        // screenName fills the ContactDialog title and the caller's title fills the subtitle,
        // which becomes the visible dialog title.
        postDialogProvider(new ContactDialog(screenName, title, message, "Cancel", "Call", phoneNumber, track));
        // For example, a screenName of "login" gives "login contact us alert".
        String send = String.format("%s contact us alert", screenName);
        analytics.screenView(screenName).setScreenView(send).setSypiAction(message).send();
    }

    /**
     * Builds, once a Context is available, a two-button dialog that reports the chosen button on
     * the DialogBus.
     */
    public static class ContactDialog implements DialogBus.DialogFactory {
        public final String title;
        public final String subtitle;
        public final String message;
        public final String negativeLabel;
        public final String positiveLabel;
        public final String phone;
        public final String eventName;

        public ContactDialog(String title, String subtitle, String message, String negativeLabel, String positiveLabel,
                      String phone, String eventName) {
            this.title = title;
            this.subtitle = subtitle;
            this.message = message;
            this.negativeLabel = negativeLabel;
            this.positiveLabel = positiveLabel;
            this.phone = phone;
            this.eventName = eventName;
        }

        @Override
        public Dialog createDialog(Context context) {
            // Title and message are sent with both button events so listeners can tell which
            // dialog was answered.
            String[] params = new String[]{title, message};
            final AlertDialog.Builder builder = new AlertDialog.Builder(SypiSdk.wrapWithTheme(context));
            builder.setTitle(subtitle);
            builder.setMessage(message);
            builder.setPositiveButton(positiveLabel, (dialog, which) -> {
                // Both bus events are posted before the dialer is opened.
                DialogBus.postWithArgs("lockout_dialog_positive", params);
                DialogBus.post(eventName, null);
                ExternalLinks.dialPhone(phone);
            });
            builder.setNegativeButton(negativeLabel, (dialog, which) -> {
                DialogBus.postWithArgs("lockout_dialog_negative", params);
                DialogBus.post(eventName, null);
            });
            Dialog dialog = builder.create();
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

    }
}
