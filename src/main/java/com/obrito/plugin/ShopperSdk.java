package com.obrito.plugin;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One SDK object per ClientKey; build() registers it in a shared static map so later code
 * can look it up by key.
 */
public final class ShopperSdk {

    /**
     * Executor service for running background tasks.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Map of created instances.
     */
    public static final Map<ClientKey, ShopperSdk> instances = new TreeMap<ClientKey, ShopperSdk>();

    /**
     * Whether SDK is started or not
     */
    public AtomicBoolean started = new AtomicBoolean(false);


    //Builder params
    public final Application application;
    public final List<Plugin> plugins;
    public Object extraData = null;

    public final ClientKey clientKey;
    public final HmacSigner settings;
    public final DeviceInfo serviceRouter;
    public PublicKeyCipher session;
    public final Storage storage;
    public final ActivityLifecycleTracker lifecycleCallbacks;

    /**
     * Construction has side effects: it registers lifecycle callbacks on the Application and hands
     * this instance to every plugin. Each new instance registers its own tracker.
     */
    public ShopperSdk(Builder builder, ClientKey clientKey, HmacSigner settings) {
        this.application = builder.application;
        this.plugins = builder.plugins;
        this.extraData = builder.extraData;

        this.clientKey = clientKey;
        this.settings = settings;

        // DeviceInfo must be built before Storage, because Storage takes the device name from it.
        this.serviceRouter = new DeviceInfo(this, clientKey, builder.authority, builder.scheme);
        this.storage = new Storage(application, clientKey, serviceRouter.getDeviceId());
        this.lifecycleCallbacks = new ActivityLifecycleTracker(clientKey);

        this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        for (Plugin plugin : plugins) {
            plugin.setGpShopperSdk(this);
        }

    }

    public static void registerInstance(ShopperSdk sdk) {
        storeInstance(sdk);
    }

    public static void removeInstance(ClientKey clientKey) {
        synchronized (instances) {
            instances.remove(clientKey);
        }
    }

    public Context getContext() {
        return application;
    }

    /**
     * Obtain shopper SDK session.
     */
    public PublicKeyCipher getSession() {
        // Locks on this, the same monitor start() holds while it assigns session.
        synchronized (this) {
            if (session == null) {
                // start() wasn't called yet, but we must return non-null object anyway
                return new PublicKeyCipher();
            }
            return session;
        }
    }

    /**
     * Get the key that identifies this instance.
     */
    public ClientKey getClientKey() {
        return clientKey;
    }

    public ActivityLifecycleTracker getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public HmacSigner getSettings() {
        return settings;
    }

    public DeviceInfo getServiceRouter() {
        return serviceRouter;
    }

    public Storage getStorage() {
        return storage;
    }

    public void initializePlugins() {
        for (Plugin plugin : plugins) {
            plugin.initialize();
        }
    }

    /**
     * Runs the task on the shared background executor.
     */
    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Returns the registered instance for the given key, or null if there is none.
     */
    public static ShopperSdk getInstance(ClientKey clientKey) {
        synchronized (instances) {
            return instances.get(clientKey);
        }
    }

    /**
     * Store engine for further access using {@link #getInstance(ClientKey)}.
     */
    public static void storeInstance(ShopperSdk sdk) {
        ClientKey clientKey = sdk.getClientKey();

        // First one wins: a second SDK with an equal key is dropped without any error, and
        // getInstance keeps returning the first.
        synchronized (instances) {
            if (!instances.containsKey(clientKey)) {
                instances.put(clientKey, sdk);
            }
        }
    }

    public void start() throws Exception {

        // Only the first call does the work; later or concurrent calls return at once. The flag is
        // never reset, so start() cannot run twice.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        synchronized (this) {
            session = PublicKeyCipher.getInstance();
        }

        LocationTracker.fetchLastLocation(application);
    }

    public static class Builder {

        /**
         * Keyed by concrete class, so adding a second plugin of the same class replaces the first.
         * ClassNameComparator orders them by class name, and that order is the order plugins get
         * initialized.
         */
        public final Map<Class<? extends Plugin>, Plugin> pluginsByType =
                new TreeMap<Class<? extends Plugin>, Plugin>(new ClassNameComparator());

        public Map<String, RequestRegistry.RequestBuilderFactory> apiConfigs = new TreeMap<String, RequestRegistry.RequestBuilderFactory>();

        public final Application application;

        public List<Plugin> plugins;
        public Object extraData;

        public String clientName;
        public String clientKey;
        public int clientId;
        public String hostName;
        public String authority;
        public String scheme;

        public Builder(Context context) {
            MainThread.assertMainThread();

            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // The cast throws ClassCastException if getApplicationContext() returns something that
            // is not an Application.
            this.application = (Application) context.getApplicationContext();

            HttpClientHolder client = new HttpClientHolder();
            this.extraData = client;
        }

        public Builder withDefaultCache() {
            return this;
        }

        public Builder withDefaultConfig() {
            return this;
        }

        public Builder addLoggingFeature() {
            return this;
        }

        public Builder addLocationFeature() {
            return this;
        }

        public Builder setClientName(String clientName) {
            this.clientName = clientName;
            return this;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder setClientId(int clientId) {
            this.clientId = clientId;
            return this;
        }

        public void setExtraData(Object extraData) {
            this.extraData = extraData;
        }

        public Builder addPlugin(Plugin plugin) {
            if (plugin != null) {
                pluginsByType.put(plugin.getClass(), plugin);
            }
            return this;
        }

        public ShopperSdk build() throws Exception {
            // Builders are registered before validation, so they stay registered even when build()
            // then throws.
            RequestRegistry.registerBuilders(apiConfigs);

            // clientId has to be positive; 0 is the unset default, so it counts as missing.
            if (TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(clientName) || TextUtils.isEmpty(hostName) || clientId <= 0) {
                throw new IllegalArgumentException("Invalid client key, name, host name or ID");
            }

            try {
                // The client key is parsed as a URI for authority and scheme. Uri.parse does not
                // validate, so a bare key gives a null authority and null scheme, and the catch
                // here is seldom reached.
                Uri uri = Uri.parse(clientKey);

                this.authority = uri.getAuthority();
                String clientKeyScheme = uri.getScheme();
                // The scheme from the builder is kept unless the key has its own scheme.
                if (clientKeyScheme != null) {
                    this.scheme = clientKeyScheme;
                }
            } catch (Throwable ex) {
                throw new IllegalArgumentException("Invalid host name");
            }

            this.plugins = new ArrayList<Plugin>();
            for (Map.Entry<Class<? extends Plugin>, Plugin> entry : pluginsByType.entrySet()) {
                this.plugins.add(entry.getValue());
            }

            HmacSigner settings = HmacSigner.create(clientName);
            ClientKey clientKey = new ClientKey(clientId, clientName, hostName, this.clientKey);

            ShopperSdk sdk = new ShopperSdk(this, clientKey, settings);
            // registerInstance ignores a duplicate key, so build() may return an SDK that
            // getInstance cannot find.
            ShopperSdk.registerInstance(sdk);

            return sdk;
        }
    }

    public static class ClassNameComparator implements Comparator<Class<?>> {

        @Override
        public int compare(Class<?> first, Class<?> second) {
            // Nulls sort first, which keeps the ordering total.
            if (first == null && second == null) {
                return 0;
            } else if (first == null) {
                return -1;
            } else if (second == null) {
                return 1;
            } else {
                // Compares toString(), which for a class is "class " or "interface " followed by
                // the name, so the result is effectively by fully qualified name.
                return first.toString().compareTo(second.toString());
            }
        }

    }

    public Object getExtraData() {
        return extraData;
    }
}
