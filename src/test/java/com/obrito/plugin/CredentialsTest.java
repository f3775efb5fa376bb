package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import pluginapi.PluginBackend;

/** Password reset, user-id lookup and registration on the plug-in's screens against the stand-in. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class CredentialsTest {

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
    public void passwordResetReachesItsResult() throws Exception {
        harness.click(R.id.btnLoginHelp);
        harness.clickText("Reset Password");
        PluginHarness.idleUntil(() -> harness.find(R.id.primaryInputLayout) != null);
        harness.type(R.id.primaryInputLayout, PluginHarness.USER);
        harness.type(R.id.zipcodeInputLayout, PluginHarness.ZIP);
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.find(R.id.dataInputLayout) != null);
        harness.type(R.id.dataInputLayout, PluginHarness.SSN_LAST_FOUR);
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.find(R.id.reenterPasswordInputLayout) != null);
        harness.type(R.id.passwordInputLayout, "NewSecret456");
        harness.type(R.id.reenterPasswordInputLayout, "NewSecret456");
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.shows("Your password has been reset."));

        assertTrue(harness.shows("Your password has been reset."));
        assertEquals("NewSecret456", harness.backend.state.get("password"));
    }

    @Test
    public void userIdLookupReturnsToLoginWithTheId() throws Exception {
        harness.click(R.id.btnLoginHelp);
        harness.clickText("Find User ID");
        PluginHarness.idleUntil(() -> harness.find(R.id.primaryInputLayout) != null);
        harness.type(R.id.primaryInputLayout, PluginHarness.CARD);
        harness.type(R.id.zipcodeInputLayout, PluginHarness.ZIP);
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.find(R.id.dataInputLayout) != null);
        harness.type(R.id.dataInputLayout, PluginHarness.SSN_LAST_FOUR);
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.find(R.id.etUserName) != null);

        assertTrue(harness.shows("We found your user ID."));
        assertTrue(harness.shows(PluginHarness.USER));
    }

    @Test
    public void maintenanceModeShowsItsAlertOnTheLoginScreen() throws Exception {
        // The config turns maintenance mode on; the login screen is shown again (from the apply tab).
        SypiSdk.getInstance().getConfigManager().getFeatures().json.addProperty("maintenanceMode", true);
        SypiSdk.getInstance().getCachedView().navigate(PluginSection.APPLY);
        SypiSdk.getInstance().getCachedView().navigate(PluginSection.LOGIN);
        PluginHarness.idleUntil(() -> harness.shows("We are down for maintenance."));

        assertTrue(harness.shows("We are down for maintenance."));
        harness.clickText("OK");
        assertFalse(harness.shows("We are down for maintenance."));
    }

    @Test
    public void registrationFromTheApprovalReachesItsResult() throws Exception {
        // The approval screen as ApplyPresenter2 shows it: the new card's temporary pass, the applicant's zip code.
        JsonObject approval = PluginBackend.answer("300", "approval", "");
        approval.add("temp_pass", JsonParser.parseString("{\"account_number\": \"" + PluginHarness.CARD + "\"}"));
        PreFillData applicant = new PreFillData();
        applicant.setZipCode(PluginHarness.ZIP);
        SypiSdk sdk = SypiSdk.getInstance();
        sdk.getCachedView().navigateTo(new OperationList.OperationListBuilder()
                .toViewControl(PluginSection.APPLY, new ApprovedPresenter(sdk, new ApprovalInfo(new ApiResponse(approval), applicant))).build());
        PluginHarness.idleUntil(() -> harness.find(R.id.applyRegister) != null);
        harness.click(R.id.applyRegister);
        PluginHarness.idleUntil(() -> harness.find(R.id.dataInputLayout) != null);
        harness.type(R.id.dataInputLayout, PluginHarness.SSN_LAST_FOUR);
        harness.click(R.id.continueButton);
        PluginHarness.idleUntil(() -> harness.find(R.id.useridInputLayout) != null);
        harness.type(R.id.useridInputLayout, "newuser1");
        harness.type(R.id.passwordInputLayout, "Secret789");
        harness.type(R.id.rePasswordInputLayout, "Secret789");
        harness.type(R.id.emailInputLayout, "new@user.example");
        harness.click(R.id.registerButton);
        PluginHarness.idleUntil(() -> harness.shows("You are registered."));

        assertTrue(harness.shows("You are registered."));
        assertEquals("newuser1", harness.backend.state.get("user"));
    }
}
