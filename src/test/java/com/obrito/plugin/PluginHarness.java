package com.obrito.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solletor.AppHarness;
import com.solletor.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.security.KeyStore;

import pluginapi.PluginBackend;
import pluginapi.ShellEndpoints;
import plugins.PluginModule;

/**
 * Starts the app, the plug-in's backend stand-in (config.json, certificate, the endpoints a test
 * installs), and opens the plug-in as JavaScript does through the app's module, up to its first screen.
 * Run with com.solletor.AppTestRunner.
 */
public final class PluginHarness implements AutoCloseable {

    /** What the app's JavaScript would pass: client id, API key (the signing key), secret, environment. */
    public static final int CLIENT_ID = 2;
    public static final String API_KEY = "test-partner";
    public static final String API_SECRET = "test-client-key";
    public static final String ENVIRONMENT = "PROD";

    public final PluginBackend backend;
    public MainActivity app;
    public PluginModule module;
    public ActivityController<SynchronyPlugInActivity> plugin;

    public PluginHarness() throws Exception {
        backend = new PluginBackend(AppHarness.serverTls(), 443, API_KEY);
        ShellEndpoints.install(backend, CLIENT_ID, resource("/pluginapi/config.json"), certificate());
    }

    /** Starts the app and gets the module JavaScript calls. */
    public PluginHarness startApp() throws Exception {
        app = AppHarness.startMainActivity();
        module = (PluginModule) AppHarness.module(app, "SynchronyPlugIn");
        return this;
    }

    /** JavaScript opens the plug-in: the module starts its activity, which Robolectric brings up. */
    public SynchronyPlugInActivity open() throws Exception {
        module.open(CLIENT_ID, API_KEY, API_SECRET, ENVIRONMENT, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        plugin = Robolectric.buildActivity(SynchronyPlugInActivity.class, intent).setup();
        awaitInitialized();
        return plugin.get();
    }

    /** Runs the main looper until the plug-in's initialization ends (it works on its own threads). */
    public void awaitInitialized() throws InterruptedException {
        idleUntil(() -> SynchronyPlugIn.getInstance().isInitialized());
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] resource(String name) throws Exception {
        try (InputStream in = PluginHarness.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** The test certificate (its public key is the one the plug-in encrypts with). */
    static byte[] certificate() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PluginHarness.class.getResourceAsStream("/hosts.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        return keys.getCertificate(keys.aliases().nextElement()).getEncoded();
    }

    @Override
    public void close() {
        if (plugin != null) {
            plugin.pause().stop().destroy();
        }
        backend.close();
    }
}
