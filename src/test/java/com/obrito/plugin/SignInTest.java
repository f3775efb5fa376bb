package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Sign-in on the plug-in's real screens against the backend stand-in: login, passcode, account; logout. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class SignInTest {

    private PluginHarness harness;

    @Before
    public void openPlugin() throws Exception {
        ShadowBuild.setTags("release-keys");
        harness = new PluginHarness().startApp();
        harness.open();
    }

    @After
    public void close() {
        harness.close();
    }

    @Test
    public void goodSignInReachesAccountHome() throws Exception {
        harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
        PluginHarness.idleUntil(() -> SypiSdk.getInstance().getCachedView().presenter.currentSection == PluginSection.ACCOUNT);

        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
        assertEquals(PluginSection.ACCOUNT, SypiSdk.getInstance().getCachedView().presenter.currentSection);
    }

    @Test
    public void biometricSignInReachesAccountHome() throws Exception {
        harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
        PluginHarness.idleUntil(() -> SynchronyPlugIn.getInstance().isLoggedIn());
        SypiSdk sdk = SypiSdk.getInstance();
        sdk.performLogout();
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof LoginPresenter
                && harness.find(R.id.etPassword) != null);

        // The credential that a biometric opt-in stores, and the prompt's success.
        BiometricPrefs.setFingerprintData(sdk.getSecureIdStore().encrypt(PluginHarness.PASSWORD));
        ((LoginPresenter) sdk.getCachedView().getCurrentModel()).startLoginFlow();
        harness.enterPasscode(PluginHarness.PASSCODE);
        PluginHarness.idleUntil(() -> sdk.getCachedView().presenter.currentSection == PluginSection.ACCOUNT);

        assertTrue(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasscodeIsRefused() throws Exception {
        harness.signIn(PluginHarness.USER, "654321");
        PluginHarness.idleUntil(() -> harness.shows("The code you entered is incorrect."));

        assertTrue(harness.shows("The code you entered is incorrect."));
        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        harness.type(R.id.etUserName, "someone");
        harness.type(R.id.etPassword, "Wrong1234");
        harness.click(R.id.btnLogin);
        PluginHarness.idleUntil(() -> harness.shows("The user ID or password you entered is incorrect."));

        assertTrue(harness.shows("The user ID or password you entered is incorrect."));
        assertNull(harness.find(R.id.otpInput));
    }

    @Test
    public void emptyUserIdIsCaughtBeforeAnyRequest() throws Exception {
        harness.type(R.id.etPassword, PluginHarness.PASSWORD);
        harness.click(R.id.btnLogin);

        assertTrue(harness.shows("Enter your user ID"));
        assertNull(harness.backend.lastCall("login"));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
        PluginHarness.idleUntil(() -> SynchronyPlugIn.getInstance().isLoggedIn());

        SynchronyPlugIn.getInstance().logOut();
        PluginHarness.idleUntil(() -> harness.backend.lastCall("logout") != null);

        assertFalse(SynchronyPlugIn.getInstance().isLoggedIn());
        assertNotNull(harness.backend.lastCall("logout"));
        assertTrue(harness.backend.sessions.isEmpty());
    }
}
