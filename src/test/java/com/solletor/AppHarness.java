package com.solletor;

import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.PackageList;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JSBundleLoaderDelegate;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Starts MainActivity as Android does and waits until the update check has built the React root. */
public final class AppHarness {

    private AppHarness() {
    }

    public static MainActivity startMainActivity() throws InterruptedException {
        MainActivity.startupMetrics.clear();
        MainActivity.launchExtras.clear();
        MainActivity.isBundleLoadPending = true;
        MainActivity.reactInstanceManager = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.rootView == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /** The module named so, as the app's own packages create it for JavaScript. */
    public static NativeModule module(MainActivity activity, String name) {
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        // BundleUpdater's own packages follow those of the React Native libraries.
        List<?> packages = MainActivity.reactPackages;
        int libraries = new PackageList(activity.getApplication()).getPackages().size();
        for (Object reactPackage : packages.subList(libraries, packages.size())) {
            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(context)) {
                if (module.getName().equals(name)) {
                    return module;
                }
            }
        }
        throw new AssertionError("No package registers " + name);
    }

    /** The bundle the instance manager loads: a file path, or the asset's URL. */
    static String bundleOf(ReactInstanceManager manager) throws ReflectiveOperationException {
        Field loader = ReactInstanceManager.class.getDeclaredField("mBundleLoader");
        loader.setAccessible(true);
        return ((JSBundleLoader) loader.get(manager)).loadScript(mock(JSBundleLoaderDelegate.class));
    }

    /** TLS for the stand-in servers: the test certificate of the code's fixed host names. */
    public static SSLContext serverTls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = AppHarness.class.getResourceAsStream("/hosts.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }
}
