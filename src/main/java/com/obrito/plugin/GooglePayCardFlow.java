/*
 * Adds a card to Google Pay from the wallet screen. The constructor creates a GoogleWalletHelper
 * and registers this object as the activity-result listener. onCardLoaded builds the provisioning
 * data off the main thread, stores it for getSession and onViewReady, and posts loadWallet back to
 * the main thread. Tapping add runs provisionCard in the background, which passes a successful
 * wallet response to the helper or posts a failed one. The activity result for request code 200
 * then shows either the confirmation or the cancellation screen.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

public class GooglePayCardFlow extends BaseWalletPresenter implements ActivityResultDispatcher.ActivityResultListener {

    /**
     * Null until onProvisionResult runs; onViewReady reads it without a null check, so that result
     * has to arrive first.
     */
    public Credentials provisionData;
    public GoogleWalletHelper provisioner;

    public GooglePayCardFlow(SypiSdk host, WeakReference<WalletVerifiedView> refView, WalletSettingsPresenter presenter) {
        super(host, refView, presenter);

        provisioner = new GoogleWalletHelper(host);
        host.getActivityResultDispatcher().setListener(this);
    }

    private void onProvisionResult(WalletCard walletCard) {
        // Runs off the main thread; loadWallet is posted back to the main thread because it
        // touches views.
        provisionData = provisioner.buildPaymentRequest(walletCard);

        MainThread.post(this::loadWallet);

        // Signals true on refreshQueue once loadWallet has been posted.
        refreshQueue.offer(true);
    }

    private void provisionCard() {
        IdiResult walletResponse = getWalletResponse();

        if (walletResponse.isSuccess()) {
            // On success the token goes to the helper and true is offered to deleteQueue; on
            // failure the result is posted and true goes to cancelQueue.
            provisioner.onPaymentTokenReceived(walletResponse);

            deleteQueue.offer(true);
        } else {
            postResult(walletResponse);

            cancelQueue.offer(true);
        }
    }

    @Override
    public void onCardLoaded(WalletCard result) {
        ShopperSdk.execute(() -> onProvisionResult(result));
    }

    @Override
    public Credentials getSession() {
        return provisionData;
    }

    @Override
    public WalletType createWalletModel() {
        return WalletType.GOOGLE_PAY;
    }

    public void startProvisioning() {
        // Resets the screen timer here; onActivityResult starts it again when the provisioning
        // result comes back.
        session.getCachedView().resetTimer();
        tracker.event("wallet", "add to google pay", "tap").send();
        ShopperSdk.execute(this::provisionCard);
    }

    @Override
    public void onViewReady(WalletVerifiedView view) {
        // Locked data refreshes the wallet; otherwise a user id marks the card as ready for
        // provisioning; with neither, nothing changes.
        if (provisionData.isLocked()) {
            refreshWallet();
        } else if (provisionData.hasUserId()) {
            view.setPayCallback(walletModel, WalletCardStatus.READY_FOR_PROVISION);
        }
    }

    @Override
    public void setupView(WalletVerifiedView view) {
        view.setAddCardClickListener(walletModel, this::onAddClicked);
    }

    private void onAddClicked(View v) {
        startProvisioning();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WalletVerifiedView view = viewRef.get();
        if (view == null) return;

        // only handle the provisioning request codes
        if (200 != requestCode
            && 100 != requestCode) {
            return;
        }

        // Only codes 100 and 200 get here; for code 100, restarting the timer is the only effect.
        session.getCachedView().startTimer();

        // Code 200 with RESULT_OK shows the confirmation, refreshes the wallet and tracks the
        // screen. Code 200 with RESULT_CANCELED shows the cancellation and logs the configured
        // message. Any other result does nothing more.
        boolean success = 200 == requestCode
                && Activity.RESULT_OK == resultCode;
        boolean cancel = 200 == requestCode
                && Activity.RESULT_CANCELED == resultCode;

        if (success) {
            navigator.showConfirmation(walletModel, config);

            refreshWallet();

            tracker.screenView("card has been added").withDetail("google pay").send();
        } else if (cancel) {
            navigator.showCancellation(config);

            String message = config.getContent("googleWallet", "cardProvisionCancelled", "message").getValue();
            tracker.errorAlert("wallets", message).send();
        }
    }
}
