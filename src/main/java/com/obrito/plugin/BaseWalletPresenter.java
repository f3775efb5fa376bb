/*
 * Shared base for wallet screens. It holds the SDK session and a weakly referenced view, takes the
 * config and metrics objects from the session, and leaves model creation, view setup and
 * credentials to subclasses. loadWallet checks readiness, the live view and the session's refresh
 * state, binds the pay view, then calls setupView and onViewReady in that order and restarts the
 * cached view's timer. Failed results go through handleResult, which postResult runs on the main
 * thread; it shows either the API error or a generic dialog and sends an error alert.
 */
package com.obrito.plugin;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class BaseWalletPresenter {

    public BlockingQueue<Boolean> refreshQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue<Boolean> deleteQueue = new ArrayBlockingQueue<>(1);
    public BlockingQueue<Boolean> cancelQueue = new ArrayBlockingQueue<>(1);
    public SypiSdk session;
    public WeakReference<WalletVerifiedView> viewRef;
    public ConfigManager config;
    public WalletSettingsPresenter navigator;
    public MetricsTracker tracker;
    public final WalletType walletModel;

    public BaseWalletPresenter(
    SypiSdk session,
    WeakReference<WalletVerifiedView> viewRef, WalletSettingsPresenter navigator) {
        this.session = session;
        this.viewRef = viewRef;
        this.navigator = navigator;
        config = session.getConfigManager();
        tracker = session.getMetricsTracker();
        // createWalletModel runs inside this constructor, before any subclass field initializers,
        // so implementations cannot rely on their own fields being set yet.
        walletModel = createWalletModel();
    }

    public abstract WalletType createWalletModel();

    public void refreshWallet() {
        // Returns quietly once the view has been collected, so a presenter can outlive its screen.
        if (viewRef.get() == null) {
            return;
        }
        viewRef.get().setPayCallback(walletModel, WalletCardStatus.IN_WALLET);
        viewRef.get().bindWalletText(walletModel, config);
    }

    public void handleResult(IdiResult result) {
        if (result.isSuccess()) {
            return;
        }
        // Only failures get this far; the cached view's timer is restarted before any error is
        // shown.
        session.getCachedView().startTimer();

        ApiResponse response = result.getResponse();
        String errorMessage = "Sorry, we were unable to complete your request at this time. Please try again.";
        if (response != null) {
            showError(response);
            // The tracked alert uses the response's message, with the generic text as the fallback
            // passed in.
            errorMessage = response.getMessageOrDefault(errorMessage);
            tracker.errorAlert("wallets", errorMessage).send();
        } else {
            showGenericError();
            tracker.errorAlert("wallets", errorMessage).send();
        }
    }

    public void postResult(IdiResult result) {
        MainThread.post(() -> processResult(result));
    }

    private void processResult(IdiResult result) {
        handleResult(result);
    }

    public IdiResult getWalletResponse() {
        return WalletRequests.idiPassRequest(getSession().getUserId());
    }

    public void loadWallet() {
        if (!isReady()) {
            return;
        }

        if (viewRef.get() == null) {
            return;
        }

        // When the session reports that no refresh is needed, the generic error dialog is shown
        // instead of binding the view.
        if (!getSession().needsRefresh()) {
            showGenericError();
            return;
        }

        WalletVerifiedView view = viewRef.get();
        view.bindPayView(walletModel, config);
        setupView(view);
        onViewReady(view);
        session.getCachedView().startTimer();
    }

    public abstract void setupView(WalletVerifiedView view);

    public abstract void onViewReady(WalletVerifiedView view);

    public boolean isReady() {
        if (getSession() == null) {
            return false;
        }

        return getSession().isEnabled();
    }

    public void showError(ApiResponse response) {
        DialogUtils.showDefaultApiError(response);
    }

    public void showGenericError() {
        DialogUtils.postDialogProvider(navigator.createDialogFactory("Sorry, we were unable to complete your request at this time. Please try again."));
    }

    public abstract Credentials getSession();

    public abstract void onCardLoaded(WalletCard walletCard);

}
