/*
 * Drives the wallet settings screen. createView builds the view, creates the Google and Samsung
 * wallet handlers on the shared weak view reference, and starts a background load of the card.
 * Once the card is loaded, refresh passes it to both handlers, or posts an error dialog that ends
 * with leaving the screen. Simple dialogs are remembered in activeDialog so that a session timeout
 * can dismiss them.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;


public class WalletSettingsPresenter implements ScreenFactory<WalletVerifiedView>, ActionCallback, PluginEventListener {

    private static final String MAIN_CATEGORY = "googleWallet";

    public MetricsTracker tracker;
    public SypiSdk services;
    public WalletCard card;
    public WeakReference<WalletVerifiedView> viewRef = new WeakReference<>(null);
    public ConfigManager strings;
    public BaseWalletPresenter googleWalletHandler;
    public BaseWalletPresenter samsungWalletHandler;
    /**
     * Capacity one: markReady offers true once the card is ready. offer returns false without
     * blocking if an earlier true was never taken.
     */
    public BlockingQueue<Boolean> resultQueue = new ArrayBlockingQueue<>(1);

    public AlertDialog activeDialog;

    public WalletSettingsPresenter(SypiSdk services) {
        this.services = services;
    }

    /**
     * Runs on a background thread through postSetup. The card is requested only while it is still
     * null, so a recreated view reuses the loaded card.
     */
    private void markReady() {
        if (card == null) {
            card = WalletRequests.accountInfoRequest();
        }
        refresh();
        resultQueue.offer(true);
    }

    /**
     * The order matters: strings must be set before bindToolbar and bindDefaultText, and both
     * handlers and the tracker must exist before postSetup, because markReady calls refresh, which
     * uses the handlers.
     */
    @Override
    public WalletVerifiedView createView(final Context context) {
        services.getCachedView().resetTimer();
        final WalletVerifiedView prev = viewRef.get();
        if (prev != null) {
            prev.applyStyle(null);
        }
        strings = services.getConfigManager();
        final WalletVerifiedView view = buildView(context);
        viewRef = new WeakReference<>(view);
        bindToolbar();
        view.bindDefaultText(strings);
        googleWalletHandler = new GooglePayCardFlow(services, viewRef, this);
        samsungWalletHandler = new SamsungPayProvisioner(services, viewRef, this);
        tracker = services.getMetricsTracker();
        trackIdentityVerified();
        services.registerView(this);
        postSetup();
        return view;
    }

    public void bindToolbar() {
        final Toolbar toolbar = services.getCachedView().getToolbarHelper().getToolbar();
        strings.getContent(MAIN_CATEGORY, "screenTitle").applyToToolbar(toolbar);
    }

    /**
     * Requires card to be set. A failed card goes to postError, which moves to the main thread,
     * while a successful one is handed to both handlers on the calling thread.
     */
    public void refresh() {
        if (!card.isSuccessful()) {
            postError(card.getResponse());
        } else {
            googleWalletHandler.onCardLoaded(card);
            samsungWalletHandler.onCardLoaded(card);
        }
    }

    public void postSetup() {
        ShopperSdk.execute(() -> markReadyFor(this));
    }

    public static void markReadyFor(final WalletSettingsPresenter presenter) {
        presenter.markReady();
    }

    /**
     * Restarts the timer, then posts an error dialog using the response's message, or a fixed
     * message when the response is null or has none.
     */
    private void showError(final ApiResponse response) {
        services.getCachedView().startTimer();
        DialogUtils.postDialogProvider(createDialogFactory(response != null
                ? response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.")
                : "Sorry, we were unable to complete your request at this time. Please try again."));
    }

    public WalletVerifiedView buildView(final Context context) {
        return new WalletVerifiedView(context, this);
    }

    /**
     * Only GOOGLE_PAY and SAMSUNG_PAY map to a content category, and any other type leaves the
     * name empty and shows nothing.
     */
    public void showConfirmation(final WalletType walletType, final ConfigManager strings) {
        String walletSettingName = "";
        switch (walletType) {
            case GOOGLE_PAY:
                walletSettingName = "googleWallet";
                break;
            case SAMSUNG_PAY:
                walletSettingName = "samsungWallet";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(walletSettingName)) {
            String title = strings.getContent(walletSettingName, "confirmationDialogTitle").getValue();
            String message = strings.getContent(walletSettingName, "confirmationDialogMessage").getValue();
            showDialog(title, message);
        }
    }

    public void showCancellation(final ConfigManager strings) {
        String title = strings.getContent(MAIN_CATEGORY, "cardProvisionCancelled", "title").getValue();
        String message = strings.getContent(MAIN_CATEGORY, "cardProvisionCancelled", "message").getValue();
        showDialog(title, message);
    }

    /**
     * Does nothing once the view is gone. The shown dialog replaces activeDialog, so only the
     * latest one is dismissed on timeout.
     */
    public final void showDialog(final String title, final String message) {
        final WalletVerifiedView view = viewRef.get();
        if (view == null) {
            return;
        }

        final Context context = view.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        activeDialog = builder.show();
    }

    public void postError(final ApiResponse response) {
        MainThread.post(() -> showErrorFor(this, response));
    }

    public void trackIdentityVerified() {
        tracker.screenView("wallet settings")
                .setSypiAction("identity verified")
                .send();
    }

    @Override
    public void onEvent(final PluginEvent event) {
        // Only SESSION_TIMED_OUT is handled. It dismisses the tracked dialog and clears the field
        // so the same dialog is not dismissed twice.
        switch (event) {
            case SESSION_TIMED_OUT:
                if (activeDialog != null) {
                    activeDialog.dismiss();
                    activeDialog = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * The parameter holds the message text shown in the dialog. The dialog cannot be cancelled by
     * back or outside touches, so the neutral button is its only exit.
     */
    public DialogBus.DialogFactory createDialogFactory(final String wallet) {
            return new DialogBus.DialogFactory() {
                @Override
                public Dialog createDialog(final Context context) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setCancelable(false)
                            .setMessage(wallet)
                            .setNeutralButton(R.string.sypi_ok,
                                    (dialogInterface, which) -> onDismissClicked(wallet, dialogInterface, which));

                    final Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    return dialog;
                }

                // Posts a user-dismiss result, closes the dialog, tracks an error alert labelled
                // with the message text, then presses back on the current activity to leave the
                // screen.
                private void onDismissClicked(String walletName, DialogInterface dialogInterface, int which) {
                    DialogBus.post(DialogBus.DialogResult.DIALOG_USER_DISMISS, null);
                    dialogInterface.dismiss();
                    getTracker(WalletSettingsPresenter.this).errorAlert("wallets", walletName).send();
                    SypiSdk.getCurrentActivity().onBackPressed();
                }
            };
        }

    public static MetricsTracker getTracker(WalletSettingsPresenter presenter) {
        return presenter.tracker;
    }

    public static void showErrorFor(final WalletSettingsPresenter presenter, final ApiResponse response) {
        presenter.showError(response);
    }
}
