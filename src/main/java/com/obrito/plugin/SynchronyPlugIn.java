package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Public facing SDK object to contain all methods and constants that are made public in the Plug-In API.
 */
@SuppressWarnings("unused")
public final class SynchronyPlugIn {

	/**
	 * Callback to retrieve a list of account details
	 */
	public interface SnapshotCallback {

		/**
		 * Called with the accounts list once a snapshot fetch succeeds.
		 */
		void onSuccess(List<Account> accounts);

		/**
		 * Called instead of onSuccess when the snapshot fetch fails.
		 */
		void onFailure(Exception e);
	}

	/**
	 * Callback to retrieve a {@link DigitalCard}
	 */
	public interface DigitalCardCallback {

		void onSuccess(DigitalCard card);

		void onFailure(Exception e);
	}

	/**
	 * Callback to retrieve a list of a user's {@link Offer}s and {@link Store}s.
	 */
	public interface OffersCallback {

		/**
		 * The store map is keyed by a Long id, so an offer's store is looked up by that key rather
		 * than by list position.
		 */
		void onSuccess(List<Offer> offers, Map<Long, Store> storeMap);

		void onFailure(Exception e);
	}

	/**
	 * Callback to retrieve an {@link Account}
	 */
	public interface AccountCallback {
		void onSuccess(Account account);

		void onFailure(Exception e);
	}

	public interface RewardsCallback {
		void onSuccess(Rewards rewards);

		void onFailure(Exception e);
	}

	public interface ConfigListener {
		void onConfigUpdated();

		void onLogInStatusChanged(boolean loggedIn);

		/**
		 * Reports whether plugin initialization ended with success or failure.
		 */
		void onPluginInitializeComplete(boolean success);
	}

	/**
	 * Environment for SDK interaction.
	 * PROD is used when no environment is given.
	 */
	public enum Environment {
		API_UAT("api-uat.plugin.example"),
		API_UAT_EXT("api-uat-ext.plugin.example"),
		API_DEV("api-dev.plugin.example"),
		API_PREPROD("api-preprod.plugin.example"),
		PY3("py3-uat.legacy.example"),
		DEV("dev.legacy.example"),
		QA("qa-uat.legacy.example"),
		UAT("uat.legacy.example"),
		PROD("api.plugin.example"),
		NF_DEV("nightfox-dev.plugin.example"),
		NF_UAT("nightfox-uat.plugin.example"),
		APIGEE_DEV("apigee-dev.plugin.example"),
		/**
		 * With no environment given, initialize falls back to PROD through getDefaultHost.
		 */
		APIGEE_UAT("apigee-uat.plugin.example");


		private final String host;

		Environment(String host) {
			this.host = host;
		}

		/**
		 * Kept private so the fallback host is chosen only inside this enum.
		 */
		private static String getDefaultHost() {
			return PROD.getHost();
		}

		public String getHost() {
			return host;
		}
	}

	/**
	 * Public constant key, exposed as part of the plug-in API.
	 */
	public static final String PN_DATA = "gpsPnObj31990";

	// MEMBERS ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * This is the object holding the core state of the plugin.
	 */
	public final SypiSdk core;

	// METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Getter ------------------------------------------------------------------------------------------------------

	public static SynchronyPlugIn getInstance() {
		// Each call builds a new wrapper, but every wrapper shares the single SypiSdk
		// returned by SypiSdk.getInstance, so state set through one is seen by all.
		return new SynchronyPlugIn();
	}

	// Constructors ----------------------------------------------------------------------------------------------------

	public SynchronyPlugIn() {
		// All public calls delegate to this shared manager; this class holds no state of its own
		// beyond it.
		core = SypiSdk.getInstance();
	}

	// UI Initialization -----------------------------------------------------------------------------------------------

	/**
	 * Initializes the plugin and returns an intent that starts {@link SynchronyPlugInActivity}.
	 *
	 * @param activity The calling activity, also used as the initialization context.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param host The host of the environment to use.
	 * @param programCode The program code.
	 */
	public Intent getActivityIntent(Activity activity, int clientId, String apiKey, String apiSecret,
									String host, String programCode) {
		// The intent is built only after initialize, so the started activity finds the SDK
		// initializing or initialized and its onCreate check passes.
		initialize(activity, clientId, apiKey, apiSecret, host, programCode, null);
		return new Intent(activity, SynchronyPlugInActivity.class);
	}

	/**
	 * Initializes the plugin and returns an intent that starts {@link SynchronyPlugInActivity}.
	 *
	 * @param activity The calling activity, also used as the initialization context.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param host The host of the environment to use.
	 */
	public Intent getActivityIntent(Activity activity, int clientId, String apiKey, String apiSecret, String host) {
		return getActivityIntent(activity, clientId, apiKey, apiSecret, host, null);
	}

	/**
	 * Initializes the plugin and returns an intent that starts {@link SynchronyPlugInActivity}.
	 *
	 * @param activity The calling activity, also used as the initialization context.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param environment The environment to use.
	 */
	public Intent getActivityIntent(Activity activity, int clientId, String apiKey, String apiSecret, Environment environment) {
		// Unlike the initialize overloads, a null environment here throws NullPointerException
		// because environment.host is read directly.
		return getActivityIntent(activity, clientId, apiKey, apiSecret, environment.host, null);
	}

	/**
	 * Initializes the plugin and returns an intent that starts {@link SynchronyPlugInActivity}.
	 *
	 * @param activity The calling activity, also used as the initialization context.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param environment The environment to use.
	 * @param programCode The program code.
	 */
	public Intent getActivityIntent(Activity activity, int clientId, String apiKey, String apiSecret,
									Environment environment, String programCode) {
		return getActivityIntent(activity, clientId, apiKey, apiSecret, environment.host, programCode);
	}

	// Initialize Plugin -----------------------------------------------------------------------------------------------

	public void initialize(Context application, int clientId, String apiKey, String apiSecret) {
		// Host, program code and config name all default to null.
		initialize(application, clientId, apiKey, apiSecret, null, null, null);
	}

	public void initialize(Context application, int clientId, String apiKey, String apiSecret, String host) {
		initialize(application, clientId, apiKey, apiSecret, host, null, null);
	}

	/**
	 * Initialize SynchronyPlugIn with the SDK.
	 *
	 * @param application Context used for the initialization.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param host The host of the environment to use.
	 * @param programCode The program code.
	 */
	public void initialize(Context application, int clientId, String apiKey, String apiSecret,
						   String host, String programCode) {
		initialize(application, clientId, apiKey, apiSecret, host, programCode, null);
	}

	/**
	 * Initialize SynchronyPlugIn with the SDK.
	 *
	 * @param application Context used for the initialization.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param host The host of the environment to use.
	 * @param programCode The program code.
	 * @param configName Value handed to the configuration manager before initializing.
	 */
	public void initialize(Context application, int clientId, String apiKey, String apiSecret,
						   String host, String programCode, String configName) {
		// The config name must be set before core.initialize runs; null is passed through as given
		// by the shorter overloads.
		core.getConfigManager().setConfigName(configName);
		// The seven-argument overload is the only one that sets a config name before initializing.
		core.initialize(application, clientId, apiKey, apiSecret, host, programCode);
	}

	public void initialize(Context application, int clientId, String apiKey, String apiSecret, Environment environment) {
		initialize(application, clientId, apiKey, apiSecret, environment, null);
	}

	/**
	 * Initialize SynchronyPlugIn with the SDK.
	 * The PROD environment is used when {@code environment} is null.
	 *
	 * @param application Context used for the initialization.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param environment The environment to use.
	 * @param programCode The program code.
	 */
	public void initialize(Context application, int clientId, String apiKey, String apiSecret,
						   Environment environment, String programCode) {

		// A null environment maps to PROD's host; an explicit host is never null along this path.
		String host = environment == null ? Environment.getDefaultHost() : environment.getHost();
		initialize(application, clientId, apiKey, apiSecret, host, programCode);
	}


	/**
	 * Initialize SynchronyPlugIn with the SDK using the PN.
	 *
	 * @param application Context used for the initialization.
	 * @param clientId The client id.
	 * @param apiKey The API key.
	 * @param apiSecret The API secret.
	 * @param host The host of the environment to use.
	 * @param programCode The program code.
	 */
	public void initWithPushNotification(Context application, int clientId, String apiKey, String apiSecret,
										 String host, String programCode) {
		// Unlike initialize, this goes straight to the core and never sets a config name, so
		// whatever name was set before stays in place.
		core.initialize(application, clientId, apiKey, apiSecret, host, programCode);
	}

	// Getters / Setters -----------------------------------------------------------------------------------------------

	/**
	 * Tell the SDK to log the activity of the integrated plugin
	 */
	public void enableLogging() {
		Logger.setEnabled(true);
	}

	/**
	 * Tell the SDK to stop logging the activity of the integrated plugin
	 */
	public void disableLogging() {
		Logger.setEnabled(false);
	}

	/**
	 * Check the initialization state of the SDK.
	 */
	public boolean isInitialized() {
		return core.getSdkState().isReadyToStart();
	}

	/**
	 * Determines whether or not the library makes the permission request itself
	 *
	 * @param autoAsk Should the library request permissions for the consumer
	 */
	public void setWillRequestPermissionAutomatically(boolean autoAsk) {
		// The flag is stored through the core's setReady rather than a separately named setter.
		core.setReady(autoAsk);
	}

	/**
	 * This method will let consumers to set the <a href='https://developer.android.com/reference/android/content/Context'> Context </a> of the application
	 *
	 * @param context Context Application context.
	 */
	public void setContext(Context context) {
		core.setAppContext(context);
	}

	/**
	 * Register a callback to be notified of any changes to the plugin's configuration.
	 * @param configListener listener callback to receive notification of configuration changes
	 *
	 * @return Returns whether or not a listener was added
	 */
	public boolean addConfigListener(ConfigListener configListener) {
		return core.addConfigListener(configListener);
	}

	/**
	 * Removes a ConfigListener from the SDK
	 * @param configListener to remove
	 * @return Returns whether the SDK removed the desired listener
	 */
	public boolean removeConfigListener(ConfigListener configListener) {
		return core.removeConfigListener(configListener);
	}

	// Utility Methods -------------------------------------------------------------------------------------------------

	public boolean processNotification(Intent intent) {
		return core.handlePushIntent(intent);
	}


	// Network Methods -------------------------------------------------------------------------------------------------

	/**
	 * Check to see if the user has logged into the SDK before
	 * @return Returns state of the SDK regarding whether or not a user has logged in.
	 */
	public boolean userHasLoggedInBefore() {
		return core.getSessionManager().hasLoggedInBefore();
	}

	/**
	 * Log out the currently logged in user from the SDK
	 */
	public void logOut() {
		// Delegates to logOutIfSessionExpired, so what happens when the session has not expired is
		// decided inside the core.
		core.logOutIfSessionExpired();
	}

	/**
	 * Check to see if the user is currently logged in
	 * @return returns whether the user is currently logged in
	 */
	public boolean isLoggedIn() {
		return core.getSessionManager().isLoggedIn();
	}

	/**
	 * Fetch the list of the user's accounts
	 * @param snapshotCallback the callback to handle the resulting accounts
	 */
	public void fetchSnapshot(SnapshotCallback snapshotCallback, boolean forceGet) {
		// The forceGet flag is handed unchanged to the account manager, which decides whether to
		// fetch again or reuse earlier data.
		core.getSessionManager().fetchSnapshot(snapshotCallback, forceGet);
	}

	/**
	 * Fetch account details
	 * @param accountCallback Callback to handle the resulting Account
	 */
	public void fetchAccount(AccountCallback accountCallback, boolean forceGet) {
		core.getSessionManager().fetchAccounts(accountCallback, forceGet);
	}

	public void fetchRewards(RewardsCallback rewardsCallback, boolean forceGet) {
		core.getRewardsManager().loadRewards(rewardsCallback, forceGet);
	}

	/**
	 * Fetch offer details for the current logged in user
	 *
	 * @param offerCallback Callback containing all offer data
	 */
	public void fetchOffers(OffersCallback offerCallback, boolean forceGet) {
		core.getOffersManager().requestOffers(offerCallback, forceGet);
	}

	/**
	 * Register the callback that receives apply decisions.
	 *
	 * @param callback The plugin callback to return approval data
	 */
	public void setApplyApprovalCallback(SypiApprovalData.Callback callback) {
		// Registered statically on ApplyController, so the callback is shared by every instance
		// rather than held per instance.
		ApplyController.registerApplyApprovalCallback(callback);
	}

	/**
	 * Pre-fills sypi plugin apply form fields with any defined values.
	 *
	 * @param   apd    ApplyPreFillData to be processed.
	 * @see     ApplyPreFillData
	 */
	public void setPreFillApplyData(ApplyPreFillData apd){
		core.setPreFillData(apd);
	}


	/**
	 * Sets the callback used for SDP.
	 * @param sdpCallBack the callback to set
	 */
	public void setSdpCallBack(SdpCallBack sdpCallBack){
		core.getApplyController().registerSdpCallBack(sdpCallBack);
	}

	/**
	 * Forwards a back press to the plugin's current view.
	 */
	public void onBackPressed() {
		// Uses the core's cached view; callers should check canGoBack first, as the activity does.
		core.getCachedView().goBack();
	}

	/**
	 * Checks whether the plugin's current view can handle a back press.
	 * @return whether the user should be able to go back
	 */
	public boolean canGoBack() {
		return core.getCachedView().isBackAvailable();
	}

	/**
	 * Override and handle the permissions of the containing activity, and pass the result to the plugin.
	 * @param requestCode request code of the permission result
	 * @param permissions permissions object
	 * @param grantResults map of the permission result
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		core.onPermissionsResult(requestCode, permissions, grantResults);
	}

	/** instruct the plugin to hide the close button for the login screen
	 */
	public void hideLoginCloseButton() {
		core.getPmDataManager().setPendingRefresh(false);
	}

	// STATICS ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static String getVersionText(String syfVer) {
		StringBuilder versionBuilder = new StringBuilder();
		Formatter versionFormatter = new Formatter(versionBuilder, Locale.US);
		// The build stamp is not empty, so the parenthesised suffix is always appended.
		String intermediateText = "20220405.1404";
		// Locale.US keeps the output identical on every device; for input "SYF" the result is "SYF
		// 4.8.3 (20220405.1404)".
		versionFormatter.format("%s %s", syfVer, "4.8.3");
		if(!TextUtils.isEmpty(intermediateText)) {
			versionFormatter.format(" (%s)", intermediateText);
		}
		return versionBuilder.toString();
	}

	@SuppressWarnings("WeakerAccess")
	public static String getAltVersionText() {
		// Packs the same version and build stamp into one token with an "r" suffix.
		return "4.8.3-20220405.1404r";
	}

	/**
	 * Goes straight into the first queued flow within the plugin.
	 *
	 * @deprecated use {@link #queueApplyForm()}, which does the same
	 */
	@Deprecated
	public void skipDefaultInterstitial() {
		// Does exactly the same as queueApplyForm.
		core.getViewRouter().markInit();
	}

	/**
	 * signals to the plugin that if there is a queue operation in view the plugin
	 * will place it on the screen.
	 */

	public void queueApplyForm() {
		// Shows the first queued flow, if one is queued.
		core.getViewRouter().markInit();
	}
}
