package com.obrito.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.solletor.AppHarness;
import com.solletor.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import pluginapi.CredentialsEndpoints;
import pluginapi.PluginBackend;
import pluginapi.ShellEndpoints;
import pluginapi.SignInEndpoints;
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

    /** The stand-in's user and the passcode it "sends". */
    public static final String USER = "tester1";
    public static final String PASSWORD = "Secret123";
    public static final String PASSCODE = "123456";

    /** The user's account: card number, zip code, last four SSN digits. */
    public static final String CARD = "6011000000001234";
    public static final String ZIP = "30301";
    public static final String SSN_LAST_FOUR = "6789";

    public final PluginBackend backend;
    public MainActivity app;
    public PluginModule module;
    public ActivityController<SynchronyPlugInActivity> plugin;

    public PluginHarness() throws Exception {
        // Each test is a new app process: the plug-in's singletons start empty, as in one.
        SypiSdk.instance = null;
        ShopperSdk.instances.clear();
        PublicKeyCipher.instance = null;
        SdkState.initInProgress.set(false);
        DialogBus.bus.listeners.clear();
        // FileProvider keeps each authority's roots statically; each test has its own data directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        backend = new PluginBackend(AppHarness.serverTls(), 443, API_KEY);
        ShellEndpoints.install(backend, CLIENT_ID, resource("/pluginapi/config.json"), certificate());
        SignInEndpoints.install(backend, privateKey(), USER, PASSWORD, PASSCODE);
        CredentialsEndpoints.install(backend, privateKey(), CARD, ZIP, SSN_LAST_FOUR);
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

    /** On a device that passes the root check (release build tags), starts the app, opens the plug-in and signs in. */
    public void startSignedIn() throws Exception {
        org.robolectric.shadows.ShadowBuild.setTags("release-keys");
        startApp().open();
        signIn(USER, PASSCODE);
    }

    /** Runs the main looper until the plug-in's initialization ends (it works on its own threads). */
    public void awaitInitialized() throws InterruptedException {
        idleUntil(() -> SynchronyPlugIn.getInstance().isInitialized());
    }

    /**
     * Signs in on the login screen with the passcode given: user id (unless the screen remembers one) and
     * password, delivery, passcode.
     */
    public void signIn(String user, String passcode) throws InterruptedException {
        if (find(com.obrito.plugin.R.id.etUserName) != null) {
            type(com.obrito.plugin.R.id.etUserName, user);
        }
        type(com.obrito.plugin.R.id.etPassword, PASSWORD);
        click(com.obrito.plugin.R.id.btnLogin);
        enterPasscode(passcode);
        if (PASSCODE.equals(passcode) && !BiometricPrefs.isBiometricOptInDeclined()) {
            // Signed in on a device with biometrics: the plug-in offers biometric sign-in until it has
            // been answered; declined.
            idleUntil(() -> shows("Not this time"));
            clickText("Not this time");
        }
    }

    /** On the delivery screen: sends the code with the offered method, then enters it and verifies. */
    public void enterPasscode(String passcode) throws InterruptedException {
        idleUntil(() -> find(com.obrito.plugin.R.id.deliveryGroup) != null);
        click(com.obrito.plugin.R.id.btnNext);
        idleUntil(() -> find(com.obrito.plugin.R.id.otpInput) != null);
        type(com.obrito.plugin.R.id.otpInput, passcode);
        click(com.obrito.plugin.R.id.btnVerify);
    }

    /** The shown view of that id on the plug-in's screen, or null. */
    public View find(int id) {
        View view = plugin.get().getWindow().getDecorView().findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** Types into a text field (or the field of a text input layout). */
    public void type(int id, String text) {
        View view = find(id);
        ((TextView) (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view)).setText(text);
    }

    /** Clicks the shown view of that id; a disabled one, which a user can't click, fails the test. */
    public void click(int id) {
        press(find(id));
    }

    /** Clicks the view as a user can: a disabled view refuses the test. */
    public static void press(View view) {
        if (!view.isEnabled()) {
            throw new AssertionError("clicked a disabled view: " + view);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown text (on the plug-in's screen or a dialog), or the nearest clickable view around it; not a disabled one. */
    public void clickText(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
        view = view != null ? view : withText(plugin.get().getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = child.isShown() ? withText(child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown view of the plug-in's screen or of a dialog shows the text. */
    public boolean shows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return shows(plugin.get().getWindow().getDecorView(), text)
                || dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof TextInputLayout && text.contentEquals(String.valueOf(((TextInputLayout) view).getError()))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).isShown() && shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds and the plug-in's background work has ended. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!(done.getAsBoolean() && ((java.util.concurrent.ThreadPoolExecutor) ShopperSdk.executor).getActiveCount() == 0)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The test config (pluginapi/config.json), parsed, with the features given turned on, for a test to change and serve. */
    public static com.google.gson.JsonObject config(String... features) throws Exception {
        com.google.gson.JsonObject config = com.google.gson.JsonParser.parseString(new String(
                resource("/pluginapi/config.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        for (String feature : features) {
            config.getAsJsonObject("features").addProperty(feature, true);
        }
        return config;
    }

    /** Serves the config where the plug-in fetches it, in place of the test config. */
    public void serveConfig(com.google.gson.JsonObject config) {
        backend.putFile("/" + CLIENT_ID + "/5600/10/config.json",
                config.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static byte[] resource(String name) throws Exception {
        try (InputStream in = PluginHarness.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** The test certificate (its public key is the one the plug-in encrypts with). */
    static byte[] certificate() throws Exception {
        KeyStore keys = testKeys();
        return keys.getCertificate(keys.aliases().nextElement()).getEncoded();
    }

    static PrivateKey privateKey() throws Exception {
        KeyStore keys = testKeys();
        return (PrivateKey) keys.getKey(keys.aliases().nextElement(), "changeit".toCharArray());
    }

    private static KeyStore testKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = PluginHarness.class.getResourceAsStream("/hosts.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        return keys;
    }

    @Override
    public void close() {
        // The plug-in's background work ends (and what it posts runs) while this test's plug-in still stands.
        try {
            idleUntil(() -> true);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (plugin != null) {
            plugin.pause().stop().destroy();
        }
        backend.close();
    }
}
