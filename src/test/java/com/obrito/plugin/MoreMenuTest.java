package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.MoreMenuView.MenuItem;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import pluginapi.HomeEndpoints;
import pluginapi.MoreEndpoints;

/**
 * The more menu after sign-in, against the backend stand-in: profile edit, contact us,
 * biometrics, alert settings, freeze and unfreeze.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class MoreMenuTest {

    private static final String CONTACT_US = "/more/contact_us.json";

    private PluginHarness harness;
    private SypiSdk sdk;
    private JsonObject account;
    private JsonObject profile;

    @Before
    public void setUp() throws Exception {
        harness = new PluginHarness();
        JsonObject config = PluginHarness.config("profile", "alertsSettings", "freezeCard");
        config.getAsJsonObject("businessRules").getAsJsonObject("constants").getAsJsonObject("link")
                .addProperty("contact_us", "https://config.plugin.example" + CONTACT_US);
        config.getAsJsonObject("content").add("freezeUnfreezeCard", JsonParser.parseString(
                "{\"freezeAccountConfirmationConfirm\": {\"value\": \"Freeze\"}}"));
        harness.serveConfig(config);
        harness.backend.putFile(CONTACT_US, ("{\"contact_us\": [{\"help_text\": \"We can help\", \"customer_service\": "
                + "[{\"label\": \"Card services\", \"phone\": \"8005550199\", \"link_text\": \"Our site\", "
                + "\"link_url\": \"https://help.example/card\"}]}]}").getBytes(StandardCharsets.UTF_8));
        HomeEndpoints.install(harness.backend);
        MoreEndpoints.install(harness.backend, PluginHarness.privateKey());
        account = (JsonObject) harness.backend.state.get(MoreEndpoints.ACCOUNT);
        account.addProperty("account_number", PluginHarness.CARD);
        account.addProperty("cvv", "321");
        account.addProperty("dob", "04/12");
        account.addProperty("verify_by", "cvv");
        profile = (JsonObject) harness.backend.state.get(MoreEndpoints.PROFILE);
        profile.add("first_name", account.get("first_name"));
        for (String[] field : new String[][]{{"last_name", "Doe"}, {"address1", "1 Main St"}, {"city", "Atlanta"},
                {"territory", "GA"}, {"zip", PluginHarness.ZIP}, {"email", "pat@example.com"}, {"home_phone_number", "4045550101"}}) {
            profile.addProperty(field[0], field[1]);
        }
        harness.startSignedIn();
        sdk = SypiSdk.getInstance();
        PluginHarness.idleUntil(() -> sdk.getCachedView().presenter.currentSection == PluginSection.ACCOUNT);
        sdk.getCachedView().navigate(PluginSection.MORE);
        PluginHarness.idleUntil(() -> menu() != null && menu().getChildCount() > 0);
    }

    @After
    public void tearDown() {
        harness.close();
    }

    private MoreMenuView menu() {
        ScreenFactory<?> screen = sdk.getCachedView().getCurrentModel();
        return screen instanceof MorePresenter ? ((MorePresenter) screen).viewRef.get() : null;
    }

    /** Taps a row of the more menu, scrolled into view. */
    private void tap(MenuItem item) throws InterruptedException {
        menu().scrollToPosition(menu().adapter.items.indexOf(item));
        PluginHarness.idleUntil(() -> true);
        PluginHarness.press(menu().findViewHolderForAdapterPosition(menu().adapter.items.indexOf(item)).itemView);
    }

    /** Answers the card verification (CVV and date of birth) that guarded features ask for. */
    private void verifyCard() throws InterruptedException {
        PluginHarness.idleUntil(() -> harness.find(R.id.cvvInput) != null);
        harness.type(R.id.cvvInput, "321");
        harness.type(R.id.dobInput, "04/12");
        harness.click(R.id.btnSubmit);
    }

    @Test
    public void contactInfoEditIsSavedWithHomeAndWorkNumbersApart() throws Exception {
        tap(MenuItem.ITEM_VIEW_PROFILE);
        PluginHarness.idleUntil(() -> harness.shows("Home: *** *** 0101"));
        harness.click(R.id.contactInfoEditViewProfile);
        verifyCard();
        PluginHarness.idleUntil(() -> harness.find(R.id.etWorkPhone) != null);

        harness.type(R.id.etWorkPhone, "4045550202");
        harness.click(R.id.btnSave);
        PluginHarness.idleUntil(() -> profile.has("work_phone_number"));

        assertEquals("4045550101", profile.get("home_phone_number").getAsString());
        assertEquals("4045550202", profile.get("work_phone_number").getAsString());
    }

    @Test
    public void contactUsTapsOpenTheSiteAndDialTheNumber() throws Exception {
        tap(MenuItem.ITEM_CONTACT);
        PluginHarness.idleUntil(() -> harness.find(R.id.sypi_contact_block_text_phone) != null);

        harness.click(R.id.sypi_contact_block_link_text);
        Intent site = shadowOf(harness.plugin.get()).getNextStartedActivity();
        harness.click(R.id.sypi_contact_block_text_phone);
        Intent dial = shadowOf(harness.plugin.get()).getNextStartedActivity();

        assertTrue(harness.shows("We can help"));
        assertEquals(Uri.parse("https://help.example/card"), site.getData());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("8005550199", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void alertSettingsAreSaved() throws Exception {
        tap(MenuItem.ITEM_NOTIFICATIONS);
        PluginHarness.idleUntil(() -> sdk.getSessionManager().getListener() != null);

        harness.click(R.id.cbPaymentDue);
        harness.click(R.id.btnSave);
        PluginHarness.idleUntil(() -> sdk.getSessionManager().getListener().getPaymentDueAlerts());

        JsonObject alerts = (JsonObject) harness.backend.state.get(MoreEndpoints.ALERTS);
        assertTrue(alerts.get("payment_due_alerts").getAsBoolean());
        assertFalse(alerts.get("purchase_approved").getAsBoolean());
        assertFalse(harness.find(R.id.btnSave).isEnabled());
    }

    /**
     * The user is signed out: the backend got logout with the session key and holds no session, no
     * account data is left, and the login screen shows (for the remembered user); a new sign-in loads
     * the account again.
     */
    private void assertSignedOutToLogin(String sessionKey) throws Exception {
        PluginHarness.idleUntil(() -> harness.find(R.id.etPassword) != null);
        assertTrue(harness.shows(PluginHarness.USER));
        assertEquals(sessionKey, harness.backend.lastCall("logout").sessionKey);
        assertTrue(harness.backend.sessions.isEmpty());
        assertNull(sdk.getTextWatcherHolder().getAccount());
        assertNull(harness.find(R.id.tvAccountBalance));

        harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
        PluginHarness.idleUntil(() -> harness.find(R.id.tvAccountBalance) != null
                && sdk.getTextWatcherHolder().getAccount() != null);
        assertEquals("$432.10", ((android.widget.TextView) harness.find(R.id.tvAccountBalance)).getText().toString());
    }

    @Test
    public void logOutFromTheMenuEndsTheSessionAndShowsTheLoginScreen() throws Exception {
        String sessionKey = sdk.getSessionManager().getSessionKey();
        tap(MenuItem.ITEM_LOGOUT);
        PluginHarness.idleUntil(() -> harness.shows("Do you want to log out?"));
        harness.clickText("Log out");

        assertSignedOutToLogin(sessionKey);
    }

    @Test
    public void biometricsTurnedOffThenOnSignsTheUserOutToTheLoginScreen() throws Exception {
        BiometricPrefs.setBiometricEnabled(true);
        String sessionKey = sdk.getSessionManager().getSessionKey();
        tap(MenuItem.ITEM_BIOMETRICS);
        PluginHarness.idleUntil(() -> harness.find(R.id.switchBiometrics) != null);
        CompoundButton toggle = (CompoundButton) harness.find(R.id.switchBiometrics);
        assertTrue(toggle.isChecked());

        harness.click(R.id.switchBiometrics);
        assertFalse(BiometricPrefs.isBiometricEnabled());
        harness.click(R.id.switchBiometrics);
        PluginHarness.idleUntil(() -> harness.shows("OK"));
        harness.clickText("OK");

        assertSignedOutToLogin(sessionKey);
    }

    @Test
    public void cardIsFrozenThenUnfrozenAfterVerification() throws Exception {
        tap(MenuItem.ITEM_FREEZE_CARD);
        PluginHarness.idleUntil(() -> harness.find(R.id.freezeCardToggle) != null);

        harness.click(R.id.freezeCardToggle);
        PluginHarness.idleUntil(() -> harness.shows("Freeze"));
        harness.clickText("Freeze");
        PluginHarness.idleUntil(() -> sdk.getFreezeController().getFrozen());
        assertTrue(account.get("frozen").getAsBoolean());

        harness.click(R.id.freezeCardToggle);
        verifyCard();
        PluginHarness.idleUntil(() -> !sdk.getFreezeController().getFrozen());

        assertFalse(account.get("frozen").getAsBoolean());
        assertNotNull(harness.backend.lastCall("credit_card_unfreeze_eligibility"));
        // The verification returns to the account home of the signed-in card holder, not the login screen.
        assertEquals(PluginSection.ACCOUNT, sdk.getCachedView().presenter.currentSection);
        assertNull(harness.find(R.id.etUserName));
    }
}
