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

import launchscreen.DialogHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue("splash dialog shown", DialogHolder.dialog.isShowing());
        MainActivity activity = controller.start().resume().get();

        // The update check runs on its own thread (no config server here: NO_CONFIG), then builds the
        // root on the UI thread.
        long deadline = System.currentTimeMillis() + 20000;
        while (activity.rootView == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("React root built", activity.rootView);
        assertEquals("NO_CONFIG", MainActivity.startupMetrics.get("startedFrom"));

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
        assertTrue(props.getString("DYNAMIC_BUNDLE_TRACKING").contains("startedFrom=NO_CONFIG"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.rootView, content.getChildAt(0));

        System.out.println("Started " + app.getClass().getName() + " and " + activity.getClass().getName()
                + ": splash shown, update check " + MainActivity.startupMetrics + ", packages " + packages
                + ", root view " + activity.rootView.getJSModuleName() + " with launch props " + props);
    }
}
