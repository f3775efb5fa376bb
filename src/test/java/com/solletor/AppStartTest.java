package com.solletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactPackage;

import configapi.ConfigApiServer;

import launchscreen.DialogHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android runs it: MainApplication, then the launcher MainActivity through
 * create, start and resume, up to where the JavaScript engine would take over. Also the README's
 * start command: it prints what the start did.
 */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void startsSplashUpdateCheckAndReactRoot() throws Exception {
        try (ConfigApiServer server = new ConfigApiServer(AppHarness.serverTls(), 443)) {
            server.setConfig("{\"BaseUrl\":\"//configuration-api.example/bundles/\",\"FileName\":\"start.bundle\","
                    + "\"Codes\":\"7\",\"TargetVersion\":\"4.0.166\",\"Timeout\":\"5\"}");
            server.putBundle("/bundles/start.bundle", "bundle".getBytes(StandardCharsets.UTF_8));
            start();
        }
    }

    private void start() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue("splash dialog shown", DialogHolder.dialog.isShowing());
        MainActivity activity = controller.start().resume().get();

        // The update check runs on its own thread, then builds the root on the UI thread.
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.rootView == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("React root built", activity.rootView);
        assertEquals("DOWNLOAD_COMPLETED", MainActivity.startupMetrics.get("startedFrom"));

        List<String> packages = new ArrayList<>();
        for (Object reactPackage : MainActivity.reactPackages) {
            packages.add(reactPackage.getClass().getName());
        }
        assertEquals(10, packages.size());
        assertTrue(packages.contains("io.branch.rnbranch.RNBranchPackage"));
        assertTrue(packages.contains("app.bootstrap.ModulePackage"));
        assertSame(MainActivity.reactInstanceManager, app.getReactNativeHost().getReactInstanceManager());

        Bundle props = activity.rootView.getAppProperties();
        assertEquals("4.0.166", props.getString("VERSION_NAME"));
        assertEquals(MainActivity.sessionId, props.getString("RISKIFIED_SESSION_ID"));
        assertTrue(props.getString("DYNAMIC_BUNDLE_TRACKING").contains("startedFrom=DOWNLOAD_COMPLETED"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.rootView, content.getChildAt(0));

        System.out.println("Started " + app.getClass().getName() + " and " + activity.getClass().getName()
                + ": splash shown, update check (config stand-in answering) " + MainActivity.startupMetrics + ", packages " + packages
                + ", root view " + activity.rootView.getJSModuleName() + " with launch props " + props);
    }
}
