package com.solletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import launchscreen.DialogHolder;
import launchscreen.SplashScreenModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** JavaScript's calls on the modules that the app's package list registers. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowAppUpdateManagerFactory.class,
        instrumentedPackages = "com.google.android.play.core.appupdate")
public class JavaScriptModulesTest {

    @Test
    public void splashHideClosesTheLaunchDialog() throws Exception {
        MainActivity activity = AppHarness.startMainActivity();
        Dialog splash = DialogHolder.dialog;
        assertTrue(splash.isShowing());
        ((SplashScreenModule) AppHarness.module(activity, "SplashScreen")).hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());
        assertNull(DialogHolder.dialog);
    }

    private FakeAppUpdateManager update(boolean available, boolean hard) throws Exception {
        MainActivity activity = AppHarness.startMainActivity();
        FakeAppUpdateManager fake = new FakeAppUpdateManager(activity);
        if (available) {
            fake.setUpdateAvailable(2, hard ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE);
        }
        ShadowAppUpdateManagerFactory.fake = fake;
        ForceUpdateModule module = (ForceUpdateModule) AppHarness.module(activity, "ForceUpdate");
        if (hard) {
            module.startHardUpdateActivity();
        } else {
            module.startSoftUpdateActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return fake;
    }

    @Test
    public void forceUpdateStartsTheFlowOfItsKindOnlyWhenAnUpdateIsAvailable() throws Exception {
        FakeAppUpdateManager hard = update(true, true);
        assertTrue(hard.isImmediateFlowVisible());
        FakeAppUpdateManager soft = update(true, false);
        assertTrue(soft.isConfirmationDialogVisible());
        assertFalse(soft.isImmediateFlowVisible());
        FakeAppUpdateManager none = update(false, true);
        assertFalse(none.isImmediateFlowVisible());
        assertFalse(none.isConfirmationDialogVisible());
    }

    @Test
    public void nativeBridgeSwitchesAnalyticsAndSendsBeacons() throws Exception {
        MainActivity activity = AppHarness.startMainActivity();
        NativeBridgeModule bridge = (NativeBridgeModule) AppHarness.module(activity, "NativeBridge");
        // Android creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.wkt.onetravel.android.FacebookInitProvider");
        bridge.enableFacebookAnalyticsTracking(true);
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
        bridge.enableFacebookAnalyticsTracking(false);
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        assertFalse(FacebookSdk.getAdvertiserIDCollectionEnabled());

        // The beacon host, sent to this machine by the test hosts file.
        List<String> beacons = new CopyOnWriteArrayList<>();
        HttpsServer beaconHost = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        beaconHost.setHttpsConfigurator(new HttpsConfigurator(AppHarness.serverTls()));
        beaconHost.createContext("/client_infos.json", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                beacons.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        beaconHost.start();
        try {
            bridge.sendBeaconLog("not a url");
            bridge.sendBeaconLog("https://shop.example/checkout");
        } finally {
            beaconHost.stop(0);
        }
        assertEquals(1, beacons.size());
        JSONObject beacon = new JSONObject(beacons.get(0));
        assertEquals("https://shop.example/checkout", beacon.getString("href"));
        assertEquals(MainActivity.sessionId, beacon.getString("session_id"));
    }
}
