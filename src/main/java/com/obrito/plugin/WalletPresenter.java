/*
 * Runs the wallet settings screen shown before identity is verified. createView swaps in a new
 * view, sets the toolbar, creates fresh AccountStatusCheck and GoogleWalletHelper objects and
 * starts two background loads through ShopperSdk.execute. Each load stores its result, posts
 * refreshWalletView to the main thread and offers true to a one-slot queue. refreshWalletView
 * draws only once both results exist, marking wallets accessible if either is enabled. Tapping
 * verify clears the helpers and opens either WalletSettingsPresenter or manual verification, and
 * the OTP callbacks route to passcode, delivery-method or settings screens.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WalletPresenter implements ScreenFactory<PreVerifiedWalletView>, OtpRequestFactory.OtpCallbacks {

    public WeakReference<PreVerifiedWalletView> viewRef = new WeakReference<>(null);
    /**
     * Volatile because a background load reads it while onVerifyIdentityClick may set it to null;
     * each load copies it to a local first, so its null check and its use see the same object.
     */
    public volatile GoogleWalletHelper walletSettings;
    public SypiSdk host;
    public MetricsTracker analytics;
    public SelectionState preferences;
    /**
     * Capacity one: both loads call offer, which does not block, so once the slot is full the
     * second true is dropped.
     */
    public BlockingQueue<Boolean> readyQueue = new ArrayBlockingQueue<>(1);

    public volatile AccountStatusCheck eligibilityState;
    public Credentials profileState;
    public SpayEligibility verificationState;

    public WalletPresenter(SypiSdk host) {
        this.host = host;
        preferences = host.getSelectionState();
    }

    private void onWalletLoaded() {
        refreshWalletView();
    }

    private void loadWalletData() {
        // eligibility call
        AccountStatusCheck check = eligibilityState;
        // If onVerifyIdentityClick has already cleared the check, the load ends without storing,
        // posting or signalling.
        if (check == null) {
            return;
        }
        // The result is stored before the refresh is posted, so the posted refresh can find it.
        verificationState = check.createDefaultCard();

        // post to main thread
        MainThread.post(this::onWalletLoaded);

        // signal that the data is loaded
        readyQueue.offer(true);
    }

    private void onSettingsLoaded() {
        refreshWalletView();
    }

    private void loadSettingsData() {
        // wallet settings call
        GoogleWalletHelper helper = walletSettings;
        if (helper == null) {
            return;
        }
        // The settings load asks the helper to build a payment request for a Visa card and keeps
        // the result as profileState.
        profileState = helper.buildPaymentRequest(WalletCard.createVisaCard());

        // post to main thread
        MainThread.post(this::onSettingsLoaded);

        // signal that the data is loaded
        readyQueue.offer(true);
    }

    @Override
    public PreVerifiedWalletView createView(Context context) {
        // detach existing view
        PreVerifiedWalletView oldView = viewRef.get();
        if (oldView != null) {
            // Clearing the old view's presenter keeps a replaced view from calling back into this
            // presenter.
            oldView.setPresenter(null);
        }

        // create view & attach to presenter
        PreVerifiedWalletView walletView = new PreVerifiedWalletView(context);
        walletView.setPresenter(this);

        // keep reference
        viewRef = new WeakReference<>(walletView);

        // apply text & styles (toolbar)
        applyToolbarTitle();

        // Navigation stays hidden on this screen until another screen is shown.
        host.getCachedView().getToolbarHelper().hideNavigation();

        // initialize step session variables
        eligibilityState = new AccountStatusCheck(host);
        // New helpers on each createView mean a reopened screen reloads both results instead of
        // reusing old ones.
        walletSettings = new GoogleWalletHelper(host);

        // run non blocking service calls
        clearWalletAsync();
        // Each clear method nulls its result before starting its load, so refreshWalletView waits
        // for fresh data from both loads.
        clearSettingsAsync();

        // track screen view
        analytics = host.getMetricsTracker();
        // analytics is assigned here, so onVerifyIdentityClick depends on createView having run
        // first.
        analytics.screenView("wallet settings").withDetail("identity not verified").send();

        return walletView;
    }

    public void clearSettingsAsync() {
        profileState = null;
        ShopperSdk.execute(this::loadSettingsData);
    }

    public void clearWalletAsync() {
        verificationState = null;
        ShopperSdk.execute(this::loadWalletData);
    }

    public void applyToolbarTitle() {
        ConfigManager config = host.getConfigManager();
        Toolbar toolbar = host.getCachedView().getToolbarHelper().getToolbar();
        config.getContent("googleWallet", "screenTitle").applyToToolbar(toolbar);
    }

    public void onVerifyIdentityClick() {
        // track action
        analytics.event("wallet", "verify identity for wallets", "tap").send();

        // Clearing both helpers makes any load that has not yet read its helper return without a
        // refresh.
        eligibilityState = null;
        walletSettings = null;

        // get verification proxy
        BaseVerifyPresenter verifyPresenter = new ManualVerificationOption(host, new DigitalCardPreferences());

        // The verification presenter is built either way, but it is started only when the
        // selection state lacks wallet_provision; with it, the settings screen opens directly.
        if (preferences.getItems().contains("wallet_provision")) {
            host.getCachedView().navigateToModel(new WalletSettingsPresenter(host));
        } else {
            verifyPresenter.startVerification();
        }
    }

    public void refreshWalletView() {
        // check if we've loaded data
        if (profileState == null || verificationState == null) {
            return;
        }

        // resolve profile and wallets state
        boolean walletsAccessible = profileState.isEnabled() || verificationState.isEnabled();

        // populate wallet view
        PreVerifiedWalletView view = viewRef.get();
        // Only a weak reference is kept, so the view may be gone by the time a load finishes.
        if (view == null) {
            return;
        }
        // Accessible when either state is enabled: enabled profile with disabled verification
        // gives true, and only both disabled gives false.
        view.setWalletsAccessible(walletsAccessible);
        view.applyStrings(host.getConfigManager());

        // redraw the actionbar
        host.getCachedView().reshow();
    }

    @Override
    public void onDismiss() {
        host.getCachedView().goBack();
    }

    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods options, boolean singleOption) {
        // Both OTP screens get this presenter as their callbacks and the WALLETS flow, so their
        // results come back here.
        PasscodePresenter presenter = new PasscodePresenter(this, host, options, singleOption,
                OtpRequestFactory.OtpFlow.WALLETS);
        host.getCachedView().navigateToModel(presenter);
    }

    @Override
    public void onRequestError(ApiResponse response) {
        // A failed OTP request opens the wallet settings screen, the same screen a provisioned
        // selection gets in onVerifyIdentityClick.
        host.getCachedView().navigateToModel(new WalletSettingsPresenter(host));
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods options) {
        DeliveryMethodPresenter presenter = new DeliveryMethodPresenter(this, host, options,
                OtpRequestFactory.OtpFlow.WALLETS);
        host.getCachedView().navigateToModel(presenter);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public String getTitle2() {
        return callbacks.StepUtils.getTitle2(this);
    }

    @Override
    public boolean isHandledByHost(ApiResponse response) {
        return callbacks.StepUtils.isHandledByHost(this, response);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
