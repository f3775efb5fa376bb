/*
 * Drives the Samsung Pay part of the wallet screen on top of BaseWalletPresenter, using an
 * AccountStatusCheck to build SpayEligibility objects. Work that builds those objects runs through
 * ShopperSdk.execute, and results come back through MainThread.post. Loading a card stores its
 * eligibility in walletCard, which getSession returns and onViewReady reads to choose the pay
 * button state. The add, sign-in and update buttons each call into the add flow or cardProvider
 * and log a tap event.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

public class SamsungPayProvisioner extends BaseWalletPresenter {

    public AccountStatusCheck cardProvider;
    /**
     * Only loadCardDetails assigns this. onViewReady dereferences it, so that method must run
     * after a card has been loaded.
     */
    public SpayEligibility walletCard;

    public SamsungPayProvisioner(SypiSdk session,
                          WeakReference<WalletVerifiedView> viewRef,
                          WalletSettingsPresenter walletSettings) {
        super(session, viewRef, walletSettings);
        cardProvider = new AccountStatusCheck(session);
    }

    @Override
    public void onCardLoaded(WalletCard walletCard) {
        ShopperSdk.execute(() -> loadCardDetails(walletCard));
    }

    /**
     * loadWallet is posted to the main thread only after walletCard has been assigned. Then true
     * is offered to refreshQueue.
     */
    private void loadCardDetails(WalletCard model) {
        walletCard = cardProvider.createCard(model);
        MainThread.post(this::loadWallet);
        refreshQueue.offer(true);
    }

    /**
     * On a failed response, handleResult receives it and true goes to cancelQueue. On success, an
     * eligibility built from the response is shown on the main thread and true goes to
     * deleteQueue. Exactly one of the two queues is signalled per call.
     */
    private void checkCardStatus() {
        IdiResult response = getWalletResponse();
        if (!response.isSuccess()) {
            handleResult(response);
            cancelQueue.offer(true);
            return;
        }
        SpayEligibility card = cardProvider.createCardForToken(response);
        showCardInfo(card);
        deleteQueue.offer(true);
    }

    @Override
    public Credentials getSession() {
        return walletCard;
    }

    @Override
    public WalletType createWalletModel() {
        return WalletType.SAMSUNG_PAY;
    }

    public void signInAndActivate() {
        cardProvider.start();
        tracker
                .event("wallet", "sign in and activate samsung pay", "tap")
                .send();
    }

    public void onCardAdded() {
        navigator.showConfirmation(walletModel, config);
        refreshWallet();
        tracker
                .screenView("card has been added")
                .withDetail("samsung pay")
                .send();
    }

    public void updateSamsungPay() {
        cardProvider.release();
        tracker
                .event("wallet", "update samsung pay", "tap")
                .send();
    }

    public void addToSamsungPay() {
        session.getCachedView().show();
        tracker
                .event("wallet", "add to samsung pay", "tap")
                .send();
        ShopperSdk.execute(this::checkCardStatus);
    }

    @Override
    public void setupView(WalletVerifiedView view) {
        view.setAddCardClickListener(walletModel,
                this::onAddToSamsungPayClick);
        view.setPayClickListener(walletModel,
                this::onSignInClick);
        view.setManageClickListener(walletModel, this::onUpdateClick);
    }

    @Override
    public void onViewReady(WalletVerifiedView dialog) {
        // A locked card only triggers a refresh. Otherwise the first matching check wins, in the
        // order hasUserId, needsActivation, needsUpdate. For example, a card that needs both
        // activation and an update gets NEEDS_ACTIVATION_S. If none of the checks match, no pay
        // callback is set.
        if (walletCard.isLocked()) {
            refreshWallet();
        } else {
            if (walletCard.hasUserId()) {
                dialog.setPayCallback(walletModel, WalletCardStatus.READY_FOR_PROVISION);
            }
            else if (walletCard.needsActivation()) {
                dialog.setPayCallback(walletModel, WalletCardStatus.NEEDS_ACTIVATION_S);
            }
            else if (walletCard.needsUpdate()) {
                dialog.setPayCallback(walletModel, WalletCardStatus.NEEDS_UPDATE_S);
            }
        }
    }

    public void showCardInfo(SpayEligibility eligibility) {
        MainThread.post(() -> dispatchCardLoaded(eligibility));
    }

    /**
     * The cached view's timer is restarted first. A null eligibility, or one that is not locked,
     * goes to showError with its token as the message, or null when there is no eligibility. Only
     * a locked eligibility reaches onCardAdded.
     */
    public void onCardLoaded(SpayEligibility eligibility) {
        session.getCachedView().startTimer();

        if (eligibility == null || !eligibility.isLocked())
            showError(eligibility != null ? eligibility.getToken() : null);
        else
            onCardAdded();
    }

    /**
     * The generic error dialog is shown whatever the message. Only the errorAlert metric uses the
     * message, and it falls back to the fixed apology text when the message is null or empty.
     */
    public void showError(String message) {
        DialogUtils.showGenericError();
        tracker.errorAlert("wallets",
                TextUtils.isEmpty(message)
                        ? "Sorry, we were unable to complete your request at this time. Please try again."
                        : message)
                .send();
    }

    private void onSignInClick(View view) {
        signInAndActivate();
    }

    private void onAddToSamsungPayClick(View view) {
        addToSamsungPay();
    }

    private void onUpdateClick(View view) {
        updateSamsungPay();
    }

    private void dispatchCardLoaded(SpayEligibility eligibility) {
        onCardLoaded(eligibility);
    }
}
