/*
 * Wraps an optional wallet module that is found at run time by class name and used through the
 * AnalyticsTracker type. The constructor creates the module with the current activity and, if that
 * works, passes it a service id and issuer name from config. The card-creation methods first call
 * getUnavailableReason, which needs both the feature flag and the loaded module. When either is
 * missing they return an SpayEligibility carrying that reason instead of calling the module. start
 * and release forward session calls only when the module loaded.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

public class AccountStatusCheck {
    public static final String TAG;

    static {
        TAG = "";
    }

    @Nullable
    public AnalyticsTracker wallet;
    public SypiSdk app;

    public AccountStatusCheck(SypiSdk app) {
        this.app = app;
        // A null wallet here means the module class is absent or could not be built; every later
        // method checks for that.
        this.wallet = createWalletInstance();

        if (this.wallet != null) {
            String serviceId = app.getConfigManager().getContent("samsungWallet","serviceId").getValue();
            String issuerName = app.getConfigManager().getContent("samsungWallet","issuerName").getValue();
            this.wallet.errorAlert(serviceId, issuerName);
        }
    }

    public final AnalyticsTracker createWalletInstance() {
        try {
            Class<?> clz = Class.forName("com.sypi.samsungpay.SamsungWallet");
            // Reflection needs a public constructor taking an Activity; any other failure is
            // logged and also yields null.
            return (AnalyticsTracker) clz.getConstructor(Activity.class).newInstance(SypiSdk.getCurrentActivity());
        } catch (ClassNotFoundException exc) {
            Logger.logWarn(TAG, "Sypi Samsung-Pay module isn't added.");
        } catch (Exception e) {
            Logger.logWarn(TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    public static boolean isAvailable(SypiSdk app) {
        return app.getConfigManager().getFeatures().getBoolean("samsungWallet", false);
    }

    public String getUnavailableReason(){
        // The feature flag is checked first, so with the flag off this reason is returned even
        // when the module is present.
        if (!isAvailable(app)){
            return "features.samsungWallet should be TRUE in config";
        }

        if(wallet == null){
            return "Sypi Samsung-Pay module isn't added.";
        }

        return "";
    }

    public SpayEligibility createCard(WalletCard card){
        String reason = getUnavailableReason();
        if(!TextUtils.isEmpty(reason)){
            // An empty first argument paired with the reason is the unavailable result; callers
            // tell it apart by the non-empty reason.
            return new SpayEligibility("", reason);
        }

        String company = card.getNetworkType();
        String ownerName = card.getFullName();
        // Example: an official company name N and a network type T give the card name "N T".
        String cardName = app.getConfigManager().getOfficialCompanyName() + " " + company;
        String lastFourDigits = card.getLast4();

        return wallet.event(company, ownerName, cardName, lastFourDigits);
    }

    public SpayEligibility createDefaultCard() {
        String reason = getUnavailableReason();
        if(!TextUtils.isEmpty(reason)){
            return new SpayEligibility("", reason);
        }

        return wallet.builder();
    }

    public SpayEligibility createCardForToken(IdiResult tokenResult) {
        // Only the module's presence is checked here, not the feature flag; without the module
        // this returns null rather than an SpayEligibility.
        if(wallet == null){
            // wallet module is not available
            return null;
        }

        String idiPass = tokenResult.getIdiPass();

        return wallet.screenView(idiPass);
    }

    public void start(){
        if (wallet != null) {
            wallet.refreshSession();
        }
    }

    public void release(){
        if (wallet != null) {
            wallet.clearSession();
        }
    }
}
