package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solletor.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The app opens the plug-in through its module; the shell starts on a config served by the stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class PluginShellTest {

    @Test
    public void appModuleOpensPluginOnItsLoginTab() throws Exception {
        ShadowBuild.setTags("release-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            SynchronyPlugInActivity activity = harness.open();

            assertNotNull(activity);
            assertTrue(SynchronyPlugIn.getInstance().isInitialized());
            assertTrue(SypiSdk.getInstance().getConfigManager().isReady());
            assertEquals(PluginSection.LOGIN, SypiSdk.getInstance().getCachedView().presenter.currentSection);
        }
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        ShadowBuild.setTags("test-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            harness.open();

            PluginViewController view = SypiSdk.getInstance().getCachedView();
            assertEquals("Can not use on a rooted device", view.bannerController.errorText.getText().toString());
            assertEquals(View.VISIBLE, view.bannerController.retryFrame.getVisibility());
        }
    }

    @Test
    public void expiredServerSessionLogsOut() throws Exception {
        ShadowBuild.setTags("release-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            harness.open();
            // State as a good sign-in leaves it: the backend's session key, the session logged in.
            SypiSdk.getInstance().getSessionManager().setSessionKey(harness.backend.openSession());
            SypiSdk.getInstance().getSessionManager().onLoginSuccess();
            assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());

            harness.backend.sessions.clear();
            SypiSdk.getInstance().getSessionHelper().stayAlive();
            PluginHarness.idleUntil(() -> !SynchronyPlugIn.getInstance().isLoggedIn());

            assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        }
    }
}
