/*
 * Coordinates SDK start-up. initialize runs doInitialize on the main thread to compare and store
 * the environment, then queues initTask in the background. initTask starts the session, loads
 * config and plugins, retries once after two seconds, and in every case marks itself finished and
 * notifies the callback. The static initInProgress flag prevents overlapping runs, while
 * initialized records that an attempt has finished. setCallback must come first, because it
 * supplies the callback, the secure id store used by createSession and the banner scheduler used
 * for keep-alive. start re-runs start-up with the stored settings, and checkEnvironmentChanged
 * wipes preferences and config when the environment differs.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.security.ProviderInstaller;
import com.gps.sdk.fcm.FirebaseFeature;
import com.iovation.mobile.android.FraudForceManager;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks the SDK session's state.
 */
public final class SdkState {

    /**
     * Becomes true when an initTask run has finished, whether it succeeded or failed, and is
     * cleared when a new run begins.
     */
    public final AtomicBoolean initialized;
    public Context appContext;
    public ShopperSdk sdkSession;
    public PluginEventDispatcher callback;
    public SecureIdStore sessionLoader;
    public BannerConfig scheduler;
    public final SypiSdk services;

    /**
     * These settings are written together under the instance lock by doInitialize and resetState.
     */
    public String host;
    public String clientKey;
    /**
     * -1 means no environment is set; start and checkEnvironmentChanged test for it.
     */
    public int environmentId;
    public String partnerId;
    public String baseUrl;
    public String pushToken;

    public SdkState(SypiSdk service) {
        initialized = new AtomicBoolean(false);
        environmentId = -1;
        if (service == null) {
            throw new IllegalArgumentException();
        }
        this.services = service;
    }

    public final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // Starts as true, so an exception thrown before the first attempt returns is reported
            // as a failure.
            boolean initFailed = true;
            try {
                initFailed = !attemptInit();
                if (initFailed) {
                    // Retry an initialize
                    try {
                        // Waits about two seconds before the single retry; an interruption is
                        // ignored and the retry goes ahead at once.
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        // Do nothing
                    }
                    Logger.logDebug("", "Sypi Init Failed. Retrying");
                    // Closes and rebuilds the session, so the second attempt starts from a fresh
                    // instance.
                    reloadSession();
                    initFailed = !attemptInit();
                }
            } catch (Throwable ex) {
                Logger.logException(ex);
            } finally {
                // The flags are updated before the event and callback, so listeners see
                // isReadyToStart as true, even after a failed attempt.
                initialized.set(true);
                initInProgress.set(false);
                services.dispatchEvent(PluginEventListener.PluginEvent.INITIALIZE);
                services.getCachedView().startTimer();
                // Notify that we are done.
                callback.notifyPluginInitialized(!initFailed);
            }
        }
    };

    public final Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // needsFetch is checked again on the worker thread, because it may have changed since
            // the task was queued.
            if (scheduler.needsFetch()) {
                scheduler.refresh();
            }
        }
    };

    /**
     * Static, so the guard is shared by every SdkState instance in the process.
     */
    public static final AtomicBoolean initInProgress = new AtomicBoolean(false);

    public final boolean doInitialize(Context context, int envId, String partnerId, String clientKey,
                                 String baseUrl, String pushToken) throws Exception {
        MainThread.assertMainThread();

        // Initialize the image loader
        ImageLoader.initialize();

        // Only the caller that flips the flag from false to true goes on; a call during a running
        // start-up returns false. The flag stays set after success until initTask's finally block
        // clears it.
        if (!initInProgress.compareAndSet(false, true)) {
            return false;
        }

        // Falls back to a default host when no base URL is given; host below then stays null,
        // although baseUrl keeps the default URL.
        UrlBuilder builder = new UrlBuilder(baseUrl == null ? "plugin.service.example" : baseUrl);

        // Check if we are changing environments
        boolean envChanged =
                checkEnvironmentChanged(clientKey, builder.toString(), envId);

        // Unchanged settings release the flag and return false, so initialize queues no task and
        // the current session stays.
        if (!envChanged) {
            initInProgress.set(false);
            return false;
        }

        try {
            // The timer is reset here and restarted either by initTask's finally block or by the
            // catch below.
            services.getCachedView().resetTimer();
            initialized.set(false);
            services.refreshAll();
            synchronized (this) {
                this.baseUrl = builder.toString();
                this.host = (baseUrl == null) ? null : builder.getHost();
                environmentId = envId;
                this.partnerId = partnerId;
                this.clientKey = clientKey;
                this.pushToken = pushToken;
            }
            // Keeps the application context, so an Activity passed in is not retained.
            appContext = context.getApplicationContext();

            // Set the context for the iovation fraud force manager
            FraudForceManager.getInstance().initialize(appContext);
            // The push token is passed to createSession as the push sender id.
            createSession(pushToken);
        } catch (Throwable ex) {
            services.getCachedView().startTimer();
            throw ex;
        }

        return true;
    }

    public synchronized String getPushToken() {
        return pushToken;
    }

    public ShopperSdk getSession() {
        return this.sdkSession;
    }

    public synchronized String getHost() {
        return this.host;
    }

    /**
     * True once an attempt has finished and none is running, whatever the outcome of that attempt.
     */
    public boolean isReadyToStart() {
        return this.initialized.get() && !initInProgress.get();
    }

    public boolean isInitializing() {
        return initInProgress.get();
    }

    public void start() {
        // Needs the values stored by an earlier initialize; without them it only logs. A start-up
        // already running makes compareAndSet fail, and the call is skipped.
        if (TextUtils.isEmpty(this.clientKey) || TextUtils.isEmpty(this.baseUrl) ||
                environmentId == -1) {
            Logger.logError("", "SynchronyPlugIn.initialize has not been called.");
            return;
        }

        try {
            if (initInProgress.compareAndSet(false, true)) {
                this.initialized.set(false);

                reloadSession();

                ShopperSdk.execute(initTask);
            }
        } catch (Throwable ex) {
            handleInitError(ex);
        }
    }

    /**
     * Returns whether a banner refresh was queued.
     */
    public boolean scheduleKeepAlive() {
        if (scheduler.needsFetch()) {
            ShopperSdk.execute(keepAliveTask);
            return true;
        }

        return false;
    }

    /**
     * Handles the reloading of an SDK session.
     */
    public final void reloadSession() throws Exception {
        // Refreshes services, then drops the old instance before building a new one with the
        // stored push token.
        services.refreshAll();

        // Create a new session
        closeSession();

        createSession(getPushToken());
    }

    /**
     * Clears the values that start and checkEnvironmentChanged test, plus partnerId, so the next
     * initialize is treated as a first one.
     */
    public final synchronized void resetState() {
        this.baseUrl = null;
        this.environmentId = -1;
        this.partnerId = null;
        this.clientKey = null;
    }

    /**
     * Returns false if the session did not load or anything threw. Steps run in order: security
     * provider, session start, load check, config, plugins, saving the environment id, session
     * timer, then banner keep-alive.
     */
    public final boolean attemptInit() {
        try {
            // Install the security provider
            ProviderInstaller.installIfNeeded(services.getAppContext());
            this.sdkSession.start();
            if (!this.sdkSession.getSession().isLoaded()) {
                return false;
            }

            Logger.logInfo("", "Device id: " + sdkSession.getServiceRouter().getDeviceId());

            services.getConfigManager().load();
            // Initialize the plugins here
            sdkSession.initializePlugins();
            SharedPreferences.Editor editor = PluginPrefs.getEditor();

            // Store the synchrony environment ID
            synchronized (this) {
                // Saves the environment id under this key, which checkEnvironmentChanged reads on
                // a later first initialize to decide whether to wipe stored data.
                editor.putInt("sypi.jqdhz.ctid", this.environmentId);
            }
            editor.apply();
            services.sessionHelper.updateSessionTimer();
            // Schedule a sync for the banners
            scheduleKeepAlive();

            return true;
        } catch (Throwable ex) {
            Logger.logError("sypi", ex.getMessage());
            Logger.logException(ex);
            return false;
        }
    }

    public synchronized int getEnvironmentId() {
        return this.environmentId;
    }

    /**
     * Must be called before initialize or start: callback, sessionLoader and scheduler are used
     * without null checks.
     */
    public void setCallback(PluginEventDispatcher client) {
        this.callback = client;
        this.sessionLoader = services.getSecureIdStore();
        this.scheduler = services.getBannerManager();
    }

    public void initialize(Context context, int environmentId, String partnerId, String synchronyAppId, String baseUrl, String pushToken) {
        try {
            // Check if we are changing environments
            if (doInitialize(context, environmentId, partnerId, synchronyAppId, baseUrl, pushToken)) {
                ShopperSdk.execute(initTask);
            }

        } catch (Throwable ex) {
            handleInitError(ex);
            // After a failure the stored settings are cleared, so the next call counts as a first
            // initialize.
            resetState();
        }
    }

    /**
     * Releases the guard, reports failure and still dispatches INITIALIZE; initialized is left as
     * it was.
     */
    public final void handleInitError(Throwable t) {
        Logger.logError("sypi", t.getMessage());
        Logger.logException(t);
        initInProgress.set(false);
        callback.notifyPluginInitialized(false);
        this.services.dispatchEvent(PluginEventListener.PluginEvent.INITIALIZE);
    }

    /**
     * Returns true when this is the first initialize or the environment changed.
     */
    public final boolean checkEnvironmentChanged(String clientKey, String host, int environmentId) {
        synchronized (this) {
            // Check if this is the first initialize
            if (this.clientKey == null || this.baseUrl == null || this.environmentId == -1) {
                if (appContext != null) {
                    SharedPreferences prefs = PluginPrefs.getPrefs();
                    if (prefs.getInt("sypi.jqdhz.ctid", Integer.MIN_VALUE) != environmentId) {
                        prefs.edit().clear().apply();
                        this.services.getPmDataManager().clearPmData();
                    }
                }

                this.services.getConfigManager().clear();

                return true;
            }

            // The client key must match exactly, while the built URL string is compared
            // case-insensitively with the stored baseUrl.
            if (this.clientKey.equals(clientKey) && this.baseUrl.equalsIgnoreCase(host) &&
                    this.environmentId == environmentId) {
                return false;
            }
        }

        // Clear the prefs
        PluginPrefs.getPrefs().edit().clear().apply();

        if (sdkSession != null) {
            this.services.getSessionManager().clearSession();
            closeSession();
        }

        this.services.getConfigManager().clear();

        // Notify that the environment changed
        this.services.dispatchEvent(PluginEventListener.PluginEvent.NEW_ENVIRONMENT);

        return true;
    }

    public static Plugin createPushFeature(String senderId) {
        try {
            // We use reflection to check for the push notification class at runtime
            Constructor<?> constructor =
                    FirebaseFeature.class.getConstructor(String.class);
            return (Plugin) constructor.newInstance(senderId);
        } catch (Throwable t) {
            Logger.logException(t);
            Logger.logInfo("", "Northwind Credit Firebase Cloud Messaging Feature Disabled");
        }

        return null;
    }

    public final void createSession(String senderId) throws Exception {
        // Create a new session
        ShopperSdk.Builder builder = new ShopperSdk.Builder(services.getAppContext());
        // The four settings are read under the lock so the builder gets one consistent snapshot.
        synchronized (this) {
            // The builder takes the service URL as its client key (parsed for scheme and host).
            builder.setClientKey(baseUrl)
                    .setHostName(clientKey)
                    .setClientName(partnerId)
                    .setClientId(environmentId);
        }

        builder.addLoggingFeature();

        builder.setExtraData(ClientFactory.getInstance().createClientConfig());

        builder.addLocationFeature();

        // Add the firebase push notifications plugin if the sender id was provided
        Plugin pushFeature = createPushFeature(senderId);
        // Push is added only when the feature was created and the sender id is non-empty.
        if (pushFeature != null && !TextUtils.isEmpty(senderId)) {
            builder.addPlugin(pushFeature);
        }

        // Create the session
        this.sdkSession = builder.build();

        // sessionLoader comes from setCallback, so it must already be set here.
        this.sessionLoader.init();
    }

    public final void closeSession() {
        if (this.sdkSession != null) {
            // Removes the instance registered under its client key; a second call does nothing,
            // because sdkSession is then null.
            ShopperSdk.removeInstance(this.sdkSession.getClientKey());
            this.sdkSession = null;
        }
    }
}
