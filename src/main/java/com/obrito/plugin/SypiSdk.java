/*
 * Acts as the plug-in's process-wide entry point: one shared SypiSdk owns every feature manager
 * and hands each of them itself during construction. Callers reach those managers through getters
 * or simple delegating methods. It also resolves the current activity and application context,
 * builds asset URLs, and routes push intents, permission results and events to the right
 * component. Logout is the main sequence it coordinates: it clears each manager's cached data,
 * reports the status change, sends a logout request on the worker executor, then resets the view
 * router and shows the first screen on the main thread. One PluginViewController is cached through
 * a weak reference under viewLock.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import app.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SypiSdk implements NetworkHelper.FeatureSettings {
    /**
     * The constructor assigns this, so any new SypiSdk replaces the shared one, not only one
     * created by getInstance.
     */
    public static SypiSdk instance;

    /**
     * Null counts as not sandbox; see isSandbox.
     */
    public static Boolean sandboxFlag;

    /**
     * Filled by setAppContext, by initialize, or lazily by getAppContext. It always holds an
     * application-level context once set.
     */
    public Context appContext;

    public boolean enabledFlag = false;

    /**
     * Starts true; the atomic allows the flag to be read and written from different threads.
     */
    public final AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * Guards reads and writes of cachedView.
     */
    public final Object viewLock = new Object();

    /**
     * A weak reference, so the SDK does not keep a view controller alive. It is empty until
     * attachView runs.
     */
    public WeakReference<PluginViewController> cachedView = new WeakReference<>(null);

    /**
     * Every component below receives this during field initialization, which runs before the
     * constructor body. At that moment the static instance does not yet point at this object.
     */
    public final InteractionTimer sessionHelper = new InteractionTimer(this);

    public final PluginEventDispatcher eventDispatcher = new PluginEventDispatcher();

    public final SdkState sdkState = new SdkState(this);
    public final SessionManager2 sessionManager = new SessionManager2(this);
    public final PmDataManager pmDataManager = new PmDataManager(this);
    public final ApplyController applyController = new ApplyController(this);
    public final SecureIdStore secureIdStore = new SecureIdStore(this);
    public final ConfigManager configManager = new ConfigManager(this);
    public final ViewRouter viewRouter = new ViewRouter(this);

    public final BannerConfig bannerManager = new BannerConfig(this);
    public final OffersManager offersManager = new OffersManager(this);
    public final AccountLoader textWatcherHolder = new AccountLoader(this);
    public final PaymentsManager paymentsManager = new PaymentsManager(this);
    public final AutoPayTermsLoader autoPayTermsLoader = new AutoPayTermsLoader(this);
    public final TransactionHistory transactionHistory = new TransactionHistory(this);
    public final RewardsManager rewardsManager = new RewardsManager(this);
    public final ShopPointsManager shopPointsManager = new ShopPointsManager(this);
    public final DigitalCardManager digitalCardManager = new DigitalCardManager(this);
    public final FreezeController freezeController = new FreezeController(this);
    public final RegistrationFlow registrationFlow = new RegistrationFlow(this);
    public final PasswordResetController passwordResetController = new PasswordResetController(this);
    public final UserIdLookupController userIdLookupController = new UserIdLookupController(this);
    public final DialogController dialogController = new DialogController(this);
    public final MetricsTracker metricsTracker = new MetricsTracker(this);
    public final PayfoneController payfoneController = new PayfoneController(this);

    public final ReferenceCounter referenceCounter = new ReferenceCounter();


    public final ActivityResultDispatcher activityResultDispatcher = new ActivityResultDispatcher();

    public final SelectionState selectionState = new SelectionState();

    public final InputFormatter inputFormatter = new InputFormatter();

    public final EStatementPresenter eStatementPresenter = new EStatementPresenter(this);
    public final PdfStatementsLoader pdfStatementsLoader = new PdfStatementsLoader(this);

    public SypiSdk() {
        // The inits below read the plug-in's preferences through getInstance, so this instance is
        // the shared one before they run.
        instance = this;
        // The state object is wired to report through the event dispatcher before any other init
        // step runs.
        sdkState.setCallback(eventDispatcher);
        secureIdStore.init();
        sessionManager.loadProfileId();
        viewRouter.loadStores();
        bannerManager.clear();
        paymentsManager.refreshSession();
        transactionHistory.initAccount();
        shopPointsManager.refreshSession();
        applyController.reset();
        metricsTracker.refreshSession();
        payfoneController.createCallClient();
        // The apply controller is registered as an event listener last, after every init step.
        eventDispatcher.registerView(applyController);
    }

    /**
     * returns cached singleton instance of the SDK
     */
    public static synchronized SypiSdk getInstance() {
        // Lazy creation happens under the class lock, and MainThread.assertMainThread runs only on the first
        // call, so the first access decides where construction happens.
        if (instance == null) {
            MainThread.assertMainThread();
            instance = new SypiSdk();
        }
        return instance;
    }

    /**
     * Feature switches come from the features section of the loaded configuration.
     */
    @Override
    public boolean readBooleanSetting(String key, boolean defaultValue) {
        return configManager.getFeatures().getBoolean(key, defaultValue);
    }

    public boolean isReady() {
        return ready.get();
    }

    public boolean addConfigListener(final SynchronyPlugIn.ConfigListener listener) {

        // Returns the dispatcher's own result for the add.
        return eventDispatcher.addConfigListener(listener);
    }

    public boolean removeConfigListener(SynchronyPlugIn.ConfigListener listener) {

        return eventDispatcher.removeConfigListener(listener);
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public boolean isFlagEnabled() {
        return enabledFlag;
    }

    public void setFlagEnabled(boolean enabledFlag) {
        // A plain field with no synchronization, unlike the atomic ready flag.
        this.enabledFlag = enabledFlag;
    }

    public static synchronized boolean isSandbox() {
        // Unboxing is null-safe, so an unset flag reads as false.
        return sandboxFlag != null && sandboxFlag;
    }

    @Deprecated
    public static synchronized SypiSdk sharedInstance() {
        return getInstance();
    }

    public void setAppContext(Context context) {
        if (context != null) {
            // Only the application context is kept, so an Activity passed in is not retained. Null
            // is ignored and any earlier value stays.
            appContext = context.getApplicationContext();
        }
    }

    public String getFileUrl(String urlPart) {
        // The SDK state's environment id is used as the community id in the path.
        return getFileUrl(sdkState.getEnvironmentId(), urlPart);
    }

    public static String getFileUrl(int commId, String urlP) {
        // The host always comes from the shared instance's state.
        String environment = getInstance().getSdkState().getHost();
        return buildFileUrl(environment, commId, urlP);
    }

    public static String buildFileUrl(String environment, int commId, String urlPart) {

        // Sandbox wins first: a fixed asset path is returned, ignoring environment, commId and
        // even an empty urlPart.
        if (isSandbox()) {
            return String.format(Locale.US, "https://assets.gpshopper.com/assets/390/%s", urlPart);
        }
        if (TextUtils.isEmpty(urlPart)) {
            Logger.logError("sypi", "File Manager Url illegal arguments");
            return "https://assets.gpshopper.com/";
        }
        // Any part containing "http" anywhere is treated as a full URL and returned unchanged.
        if (urlPart.contains("http")) {
            return urlPart;
        }
        String resHost = "assets";
        // "dev" appearing anywhere in the environment switches to the dev files host.
        if (environment.contains("dev")) {
            resHost = "files-dev";
        }

        // Locale.US keeps %d in ASCII digits. For example, environment "prod", commId 12 and
        // "img/a.png" give the path assets/12/img/a.png on the assets host.
        return String.format(Locale.US, "https://%s.gpshopper.com/assets/%d/%s", resHost, commId, urlPart);
    }

    public void initialize(Context context, int commId, String companyId,
                    String participantId, String apiKey, String environment) {
        // Null is rejected before anything is stored.
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }
        appContext = context.getApplicationContext();
        // The SDK state receives the context exactly as passed, not the application context stored
        // above.
        getSdkState().initialize(context, commId, companyId, participantId, apiKey, environment);
    }

    public static Activity getCurrentActivity() {
        // May be null; the ExternalLinks keyboard helpers check for that.
        return SynchronyPlugInActivity.getReference();
    }

    public static Activity getCurrentActivity(Context context) {
        // An activity behind the given context is preferred over the plug-in's stored reference.
        Activity activity = findActivity(context);
        if (activity != null) {
            return activity;
        }
        return SynchronyPlugInActivity.getReference();
    }

    @SuppressLint("PrivateApi")
    public Context getAppContext() {
        // On first use, the application is fetched reflectively from
        // ActivityThread.currentApplication and cached. On failure the error is logged and null is
        // returned, and the next call tries again because the field stays null.
        if (appContext == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                appContext = (Application) method.invoke(null, (Object[]) null);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }

        return appContext;
    }

    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // The search walks the wrapper chain through base contexts until it finds an Activity
            // or reaches a context that is neither.
            return findActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static Context wrapWithTheme(Context context) {
        // Contexts built this way inflate views with the SDK's base theme.
        return new ContextThemeWrapper(context, R.style.sypi_BaseTheme);
    }

    public boolean handlePushIntent(Intent intent) {
        // The intent must be non-null; an intent without the fixed extra returns false.
        message.PushMessage pushMessage = intent.getParcelableExtra("gpsPnObj31990");
        if (pushMessage == null) {
            Logger.logDebug("", "No Push notification found in intent");
            return false;
        }
        // The metrics event is sent before navigation. It records the message id, the target state
        // and its version, and the message text.
        getMetricsTracker().event("push notification", "open push notification", pushMessage.title)
                .setApplicationAlias(pushMessage.messageId)
                .setDimension10(pushMessage.state)
                .setDimension11(pushMessage.stateVersion)
                .setSypiAction(pushMessage.text)
                .putParam("spnauuid", pushMessage.messageId)
                .send();
        Logger.logDebug("", "Processing push notification");
        // Navigation uses the pushed state and state version on the cached view.
        getCachedView().showScreen(pushMessage.state, pushMessage.stateVersion);
        return true;
    }

    @Deprecated
    public ShopperSdk getShopperSdk() {
        return sdkState.getSession();
    }

    public RegistrationFlow getRegistrationFlow() {
        return registrationFlow;
    }

    public TransactionHistory getTransactionHistory() {
        return transactionHistory;
    }

    public void registerView(PluginEventListener listener) {
        eventDispatcher.registerView(listener);
    }

    public SdkState getSdkState() {
        return sdkState;
    }

    public OffersManager getOffersManager() {
        return offersManager;
    }

    public UserIdLookupController getUserIdLookupController() {
        return userIdLookupController;
    }

    public ServiceRequest createRequest(String serviceId) {
        return new ServiceRequest(this, serviceId);
    }

    public boolean isNetworkAvailable() {
        return RootChecker.isRooted();
    }

    public ShopPointsManager getShopPointsManager() {
        return shopPointsManager;
    }

    public PmDataManager getPmDataManager() {
        return pmDataManager;
    }

    public PaymentsManager getPaymentsManager() {
        return paymentsManager;
    }

    public AutoPayTermsLoader getAutoPayTermsLoader() {
        return autoPayTermsLoader;
    }

    public RewardsManager getRewardsManager() {
        return rewardsManager;
    }

    public EStatementPresenter getEStatementPresenter() {
        return eStatementPresenter;
    }

    public PdfStatementsLoader getPdfStatementsLoader() {
        return pdfStatementsLoader;
    }

    public void runOnDeviceThread(Runnable r) {
        MainThread.post(r);
    }

    public void scheduleRestart() {
        // Logout runs on the ShopperSdk executor, not the caller's thread.
        execute(new Runnable() {
            @Override
            public void run() {
                SypiSdk.restartSdk(SypiSdk.this);
            }
        });
    }

    public static void restartSdk(SypiSdk instance) {
        instance.logout();
    }

    public void execute(Runnable r) {
        ShopperSdk.execute(r);
    }

    public void refreshGroups() {
        sdkState.scheduleKeepAlive();
    }

    public InteractionTimer getSessionHelper() {
        return sessionHelper;
    }

    public void logOutIfSessionExpired() {
        // A positive reference count keeps the session alive even when it is otherwise due to end.
        if (sessionManager.isLoggedIn() && !referenceCounter.isPositive()) {
            performLogout();
        }
    }

    public DigitalCardManager getDigitalCardManager() {
        return digitalCardManager;
    }

    public PayfoneController getPayfoneController() {
        return payfoneController;
    }

    public PasswordResetController getPasswordResetController() {
        return passwordResetController;
    }

    public void refreshAll() {
        // Clears cached data and the session, but, unlike performLogout, sends no logout request
        // and dispatches no event.
        pmDataManager.clearPmData();
        transactionHistory.reset();
        paymentsManager.clearPayments();
        rewardsManager.reset();
        shopPointsManager.resetState();
        sessionManager.clearSession();
        bannerManager.clear();
        offersManager.reset();
        selectionState.clearItems();
        eStatementPresenter.reset();
        pdfStatementsLoader.reset();
        freezeController.unfreeze();

    }

    public void syncSession() {
        // Posts the current login state, whatever it is.
        eventDispatcher.postLogInStatusChanged(sessionManager.isLoggedIn());
    }

    @Deprecated
    public String getCardArtUrl(String s) {
        return bannerManager.getCardArtUrl(s);
    }

    /**
     * No-op until the SDK is initialized. The logged-in state is captured before onLogout so the
     * status-change event fires only when a session actually ended. Errors during cleanup are
     * logged and do not stop the restart (logout request, then login screen) from being scheduled.
     */
    public void performLogout() {
        if (!sdkState.isReadyToStart()) {
            return;
        }
        sessionHelper.resume();
        boolean isLoggedIn = sessionManager.isLoggedIn();
        try {
            sessionManager.onLogout();
            transactionHistory.reset();
            paymentsManager.clearPayments();
            rewardsManager.reset();
            eStatementPresenter.reset();
            shopPointsManager.resetState();
            digitalCardManager.clearDigitalCard();
            textWatcherHolder.reset();
            autoPayTermsLoader.reset();
            selectionState.clearItems();
            pdfStatementsLoader.reset();
            freezeController.unfreeze();
            dialogController.dismissAll();
            // The cached view is refreshed before listeners hear of the status change.
            getCachedView().reshow();

            if (isLoggedIn) {
                syncSession();
            }
            getCachedView().stopInactivityWatch();

            // LOG_OUT is dispatched whenever cleanup reaches this point, whether or not a user was
            // logged in.
            dispatchEvent(PluginEventListener.PluginEvent.LOG_OUT);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // The restart's logout request carries the session key; the key is dropped after it, and the
        // view starts again on its first section (login).
        execute(() -> {
            restartSdk(this);
            sessionManager.clearSession();
            // The view-router reset and the navigation are posted through MainThread.post, after
            // the session has been cleared.
            runOnDeviceThread(() -> {
                viewRouter.clearAll();
                viewRouter.initControls();
                getCachedView().showNextScreen();
            });
        });
    }

    public final void logout() {
        try {
            // The view's timer is paused for the request; the finally block restarts it whether or
            // not the request throws.
            getCachedView().resetTimer();

            ServiceRequest logoutRequest = new ServiceRequest("logout");
            logoutRequest.performRequest();
        } catch (Throwable e) {
            Logger.logException(e);
        } finally {
            getCachedView().startTimer();
        }
    }

    public AccountLoader getTextWatcherHolder() {
        return textWatcherHolder;
    }


    public ApplyPreFillData getPreFillData() {
        return applyController.getPreFillData();
    }

    public void setPreFillData(ApplyPreFillData preFillData) {
        applyController.setPreFillData(preFillData);
    }

    public ApplyController getApplyController() {
        return applyController;
    }

    public ActivityResultDispatcher getActivityResultDispatcher() {
        return activityResultDispatcher;
    }

    public DialogController getDialogController() {
        return dialogController;
    }

    public InputFormatter getInputFormatter() {
        return inputFormatter;
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    public SessionManager2 getSessionManager() {
        return sessionManager;
    }

    public void onPermissionsResult(int requestID, String[] permissions, int[] grantResults) {
        // The session tracker sees the result before the shared permission handler does.
        SynchronyPlugInActivity.getSessionTracker().onPermissionResult(requestID, permissions, grantResults);
        PermissionResultHandler.onRequestPermissionsResult(requestID, permissions, grantResults);
    }

    public void dispatchEvent(PluginEventListener.PluginEvent event) {
        eventDispatcher.dispatchEvent(event);
    }

    public FeatureToggle getFeatures() {
        // Comes from the global FeatureToggle, not from the configuration's features section used
        // by readBooleanSetting.
        return FeatureToggle.getInstance();
    }

    public BannerConfig getBannerManager() {
        return bannerManager;
    }

    public SecureIdStore getSecureIdStore() {
        return secureIdStore;
    }

    public FreezeController getFreezeController() {
        return freezeController;
    }

    public ReferenceCounter getReferenceCounter() {
        return referenceCounter;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ViewRouter getViewRouter() {
        return viewRouter;
    }

    public MetricsTracker getMetricsTracker() {
        return metricsTracker;
    }

    public PluginViewController getCachedView() {
        synchronized (viewLock) {
            // When no live controller is referenced, a new one without a root container is
            // returned but not stored. Each such call therefore creates another until attachView
            // runs.
            PluginViewController view = cachedView.get();
            if (view == null) {
                view = new PluginViewController(this);
            }
            return view;
        }
    }

    public PluginViewController attachView(ViewGroup rootContainer) {
        if (rootContainer == null) {
            throw new IllegalArgumentException("Sypi root view can not be null");
        }
        PluginViewController view = new PluginViewController(rootContainer, this);
        // The controller is registered for events before it is published under the lock. From then
        // on getCachedView returns it instead of any earlier controller.
        registerView(view);
        synchronized (viewLock) {
            cachedView = new WeakReference<>(view);
            return view;
        }
    }
}
