/*
 * Bridges a consent manager to JavaScript. checkUserConsent builds and initializes the consent
 * configuration from the caller's ids, then re-emits stored consent, saves every category, or
 * opens the preferences popup. presentOsanoPopup and showConsentDialog both need the configuration
 * that call stored, and they add fragments to the current FragmentActivity only while it is live
 * and MainActivity has not saved its state. Every outcome reaches JavaScript as an osanoData
 * device event that carries the category set or list as a string.
 */
package com.solletor;

import consent.ConsentController;
import consent.DefaultConsentListener;
import consent.EssentialConsentListener;
import consent.SyncConsentListener;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import callbacks.SheetCallback;

import app.consent.ConsentCategoriesSheet;
import app.consent.ConsentNoDisplaySheet;

import consentbanner.ConsentBannerSheet;

import app.consent2.ConsentPreferencesFragment;
import app.consent2.ForwardingConsentCallback;

import com.braintreepayments.api.i0_2;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.wkt.onetravel.android.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import consentcore.ConsentConfig;

import consentmodel.ConsentCategory;
import consentmodel.ConsentDisplayMode;

import consentanalytics.ConsentAnalytics;

import locks.LockHolder;

public class OsanoModule extends ReactContextBaseJavaModule {

    /**
     * Read by the popup callback and by ConsentCallback to emit osanoData events.
     */
    public final ReactApplicationContext reactContext;
    /**
     * Null until checkUserConsent succeeds, and the two display methods return early while it is
     * null; each later checkUserConsent replaces it.
     */
    private ConsentConfig consentManager;

    public OsanoModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
    }

    @NonNull
    @Override
    public String getName() {
        return "OsanoModule";
    }


    @ReactMethod
    public void checkUserConsent(String clientId,String configId,String location,String brand,String countryCode,String language,boolean acceptAllIfNoConsent){
        // This check comes before anything is built, so a call made while the app is in the
        // background neither replaces the stored configuration nor emits anything.
        if(getCurrentActivity()==null || getCurrentActivity().isFinishing() || MainActivity.isInstanceStateSaved || getCurrentActivity().isDestroyed()){
            return;
        }
        ConsentConfig.Builder builder = new ConsentConfig.Builder(getCurrentActivity());
        builder.configId=configId;
        builder.customerId=clientId;
        builder.language=language;
        builder.location=location;
        builder.brand=brand;
        // The null checks run after the builder is filled but before construction, so a missing
        // clientId or configId throws back to the bridge and the previous configuration stays in
        // place.
        if (clientId == null) {
            throw new IllegalStateException("Unspecified required parameter customerId");
        }
        if (configId == null) {
            throw new IllegalStateException("Unspecified required parameter configId");
        }
        ConsentConfig build = new ConsentConfig(builder);
        this.consentManager =  build;
        build.initialize();
        // A stored key_consented flag means the user has already chosen, so the saved categories
        // are emitted without any UI.
        if(this.consentManager.storage.prefs.getBoolean("key_consented", false)){
            HashSet hashSet = this.consentManager.getConsentedCategories();
            this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("osanoData",hashSet.toString());
        }
        else if(acceptAllIfNoConsent){
            // When acceptAllIfNoConsent is set, all four categories are saved without showing any
            // UI and emitted like a saved consent.
            HashSet hashSet = this.consentManager.getConsentedCategories();
            hashSet.add(ConsentCategory.Essential);
            hashSet.add(ConsentCategory.Analytics);
            hashSet.add(ConsentCategory.Marketing);
            hashSet.add(ConsentCategory.Personalization);
            consentManager.saveConsent(hashSet);
            this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("osanoData",hashSet.toString());

        }
        else {
            // With no saved consent and no auto-accept the popup opens; its checks pass, because
            // the configuration was just stored and the activity was checked above.
            presentOsanoPopup();
        }
    }

    @ReactMethod
    public void presentOsanoPopup(){
        // Without a checkUserConsent first there is no configuration to save into.
        if(getCurrentActivity()==null || getCurrentActivity().isFinishing() || MainActivity.isInstanceStateSaved || getCurrentActivity().isDestroyed() || this.consentManager == null) {
            return;
        }
        // The popup builder wraps the stored consent configuration, whose consented categories
        // later set the starting state of the fragment.
        app.consent2.ConsentConfig.Builder builder = new app.consent2.ConsentConfig.Builder(getCurrentActivity(),this.consentManager);
        builder.backgroundColor = ContextCompat.getColor(getCurrentActivity(), R.color.white);
        builder.textColor = ContextCompat.getColor(getCurrentActivity(), R.color.black);
        builder.switchColor =  ContextCompat.getColor(getCurrentActivity(), R.color.blue);
        builder.buttonColor =  ContextCompat.getColor(getCurrentActivity(), R.color.blue);
        builder.acceptTextColor =  ContextCompat.getColor(getCurrentActivity(), R.color.white);
        // Emits the chosen categories as a set string, the same format checkUserConsent emits.
        builder.callback = new ConsentConfig.ConsentCallback() {
            @Override
            public final void onConsented(Set<ConsentCategory> set) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("osanoData",set.toString());
            }
        };
        // The cast needs the current activity to be a FragmentActivity; MainActivity is one
        // through AppCompatActivity.
        FragmentManager supportFragmentManager = ((FragmentActivity) getCurrentActivity()).getSupportFragmentManager();
        app.consent2.ConsentConfig popup = new app.consent2.ConsentConfig(builder);

        // Both handlers are built around the same popup object and passed to the fragment together
        // with its colors.
        app.crashreport.ConsentCallback actionHandler =new app.crashreport.ConsentCallback(popup);
        ForwardingConsentCallback consentHandler =new ForwardingConsentCallback(popup);

        // The popup fragment is added over android.R.id.content under its tag, starting from the
        // currently consented categories, with a back stack entry so back closes the popup.
        supportFragmentManager.beginTransaction()
                .add(android.R.id.content, new ConsentPreferencesFragment(supportFragmentManager, popup.manager.getConsentedCategories(), popup.backgroundColor, popup.textColor, popup.switchColor, popup.buttonColor, popup.acceptTextColor,  actionHandler,consentHandler), ConsentPreferencesFragment.TAG)
                .addToBackStack(null)
                .commit();
    }



    @ReactMethod
    public void showConsentDialog(String privacyUrl) {
        // Like the popup, this path skips a missing, finishing or destroyed activity, or one whose
        // instance state is saved.
        if(getCurrentActivity()==null || getCurrentActivity().isFinishing() || MainActivity.isInstanceStateSaved || getCurrentActivity().isDestroyed() || consentManager == null){
            return;
        }

        // The controller builder gets the same stored configuration and colors from resources, and
        // privacyUrl is passed through as given.
        ConsentController.Builder builder= new ConsentController.Builder(getCurrentActivity(),consentManager);
        builder.primaryColor = ContextCompat.getColor(getCurrentActivity(), R.color.white);
        builder.secondaryColor = ContextCompat.getColor(getCurrentActivity(), R.color.black);
        builder.textColor = ContextCompat.getColor(getCurrentActivity(), R.color.blue);
        builder.backgroundColor = ContextCompat.getColor(getCurrentActivity(), R.color.blue);
        builder.layoutResId = ContextCompat.getColor(getCurrentActivity(), R.color.white);
        builder.borderColor = ContextCompat.getColor(getCurrentActivity(), R.color.gray);
        builder.themeResId = ContextCompat.getColor(getCurrentActivity(), R.color.white);
        builder.privacyUrl = privacyUrl;
        builder.listener = new ConsentCallback(this);


        FragmentManager supportFragmentManager = ((FragmentActivity) getCurrentActivity()).getSupportFragmentManager();
        ConsentController controller= new ConsentController(builder);

        // A consent record request is queued only when the controller reports no recent record;
        // enqueue returns at once, and key_last_recorded_at is written with the current time in
        // milliseconds without waiting for the request's result.
        if (!controller.consentManager.hasRecentRecord()) {
            ConsentAnalytics consentAnalytics = controller.analytics;
            ConsentConfig consentConfig = controller.config;
            String customerId = consentConfig.customerId;
            String configId = consentConfig.configId;
            consentAnalytics.service.api.recordConsent(customerId, configId).enqueue(new i0_2());
            SharedPreferences.Editor edit = controller.consentManager.prefs.edit();
            edit.putLong("key_last_recorded_at", Calendar.getInstance().getTimeInMillis());
            edit.apply();
        }
        SheetCallback sheetCallback = new SheetCallback(controller, 7);
        LockHolder lockHolder = controller.lock;
        String regionKey = controller.config.regionKey;
        // The display mode is looked up in the lock holder's map under the configuration's region
        // key; a region missing from the map falls back to One.
        ConsentDisplayMode displayMode = ConsentDisplayMode.One;
        if (((Map) lockHolder.values).containsKey(regionKey)) {
            displayMode = (ConsentDisplayMode) ((Map) lockHolder.values).get(regionKey);
        }
        // The mode's ordinal picks the sheet: 0 shows the banner sheet, 1 and 4 the categories
        // sheet, 2 and 3 the no-display sheet, and any other ordinal shows nothing. For example, a
        // region mapped to ordinal 3 gets ConsentNoDisplaySheet with an EssentialConsentListener,
        // so reordering the enum constants changes which sheet each mode gets.
        switch (displayMode.ordinal()) {
            case 0:
                DefaultConsentListener defaultListener = new DefaultConsentListener(controller);
                controller.config.getClass();
                new ConsentBannerSheet(controller.primaryColor, controller.secondaryColor, sheetCallback, defaultListener).show(supportFragmentManager, ConsentBannerSheet.TAG);
                return;
            case 1:
            case 4:
                // Only the categories sheet receives the mode's enabled flag.
                boolean enabled = displayMode.enabled;
                SyncConsentListener syncListener = new SyncConsentListener(controller);
                new ConsentCategoriesSheet(enabled, controller.primaryColor, controller.secondaryColor, controller.textColor, controller.backgroundColor, controller.layoutResId, sheetCallback, syncListener).show(supportFragmentManager, ConsentCategoriesSheet.TAG);
                return;
            case 2:
            case 3:
                EssentialConsentListener essentialListener = new EssentialConsentListener(controller);
                new ConsentNoDisplaySheet(controller.primaryColor, controller.secondaryColor, controller.backgroundColor, controller.borderColor, controller.layoutResId, controller.themeResId, sheetCallback, essentialListener).show(supportFragmentManager, ConsentNoDisplaySheet.TAG);
                return;
            default:
                return;
        }
    }

    /**
     * Sends the categories chosen on a consent sheet to JavaScript.
     */
    public static final class ConsentCallback implements ConsentController.Listener {
        /**
         * The module whose reactContext the events are emitted through.
         */
        private final OsanoModule module;

        public ConsentCallback(OsanoModule module) {
            this.module = module;
        }

        public OsanoModule getModule() {
            return module;
        }

        @Override
        public void onConsentChanged(@NonNull List<ConsentCategory> list) {
            // Both List and HashSet inherit the same bracketed toString, so JavaScript receives
            // one text format from every consent path.
            module.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("osanoData",list.toString());
        }
    }
}
