package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.plugin.model.Account;
import com.solletor.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import message.PushMessage;
import pluginapi.HomeEndpoints;

/** The public API class as a host app calls it, on the plug-in opened through the app's module. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
@SuppressWarnings("unchecked")
public class PluginApiTest {

    @Test
    public void configListenerHearsInitializeAndSignIn() throws Exception {
        PluginHarness harness = new PluginHarness();
        List<String> heard = new ArrayList<>();
        SynchronyPlugIn.getInstance().addConfigListener(new SynchronyPlugIn.ConfigListener() {
            public void onConfigUpdated() {
            }

            public void onLogInStatusChanged(boolean loggedIn) {
                heard.add("loggedIn " + loggedIn);
            }

            public void onPluginInitializeComplete(boolean success) {
                heard.add("initialized " + success);
            }
        });
        try (harness) {
            harness.startSignedIn();
            PluginHarness.idleUntil(() -> heard.contains("loggedIn true"));

            assertTrue(heard.contains("initialized true"));
            assertTrue(heard.contains("loggedIn true"));
            assertTrue(SynchronyPlugIn.getInstance().userHasLoggedInBefore());
        }
    }

    @Test
    public void fetchAccountAnswersItsCallback() throws Exception {
        try (PluginHarness harness = new PluginHarness()) {
            signIn(harness);
            List<Object> answers = new ArrayList<>();
            SynchronyPlugIn.getInstance().fetchAccount(new SynchronyPlugIn.AccountCallback() {
                public void onSuccess(Account account) {
                    answers.add(account.getAccountId() + " " + account.getCurrentBalance());
                }

                public void onFailure(Exception e) {
                    answers.add(e);
                }
            }, true);
            PluginHarness.idleUntil(() -> !answers.isEmpty());

            assertEquals(List.of("600000000001234 432.10"), answers);
        }
    }

    @Test
    public void pushNotificationOpensItsScreen() throws Exception {
        ShadowBuild.setTags("release-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            harness.open();
            JsonObject data = new JsonObject();
            data.addProperty("id", "m1");
            data.addProperty("st", "login");
            data.addProperty("sv", "main");
            Intent intent = new Intent().putExtra(SynchronyPlugIn.PN_DATA, (Parcelable) new PushMessage(data, "Hello"));

            assertTrue(SynchronyPlugIn.getInstance().processNotification(intent));
            assertFalse(SynchronyPlugIn.getInstance().processNotification(new Intent()));
        }
    }

    @Test
    public void fetchSnapshotRewardsAndOffersAnswerTheirCallbacks() throws Exception {
        try (PluginHarness harness = new PluginHarness()) {
            signIn(harness);
            Map<String, Object> answers = new ConcurrentHashMap<>();
            SynchronyPlugIn plugIn = SynchronyPlugIn.getInstance();
            plugIn.fetchSnapshot(new SynchronyPlugIn.SnapshotCallback() {
                public void onSuccess(List<Account> accounts) {
                    answers.put("snapshot", accounts.get(0).getAccountId() + " " + accounts.size());
                }

                public void onFailure(Exception e) {
                    answers.put("snapshot", e);
                }
            }, true);
            plugIn.fetchRewards(new SynchronyPlugIn.RewardsCallback() {
                public void onSuccess(com.obrito.plugin.Rewards rewards) {
                    answers.put("rewards", rewards.getCurrentBalance() + " " + rewards.getRedeemableCertificates().get(0).getId());
                }

                public void onFailure(Exception e) {
                    answers.put("rewards", e);
                }
            }, true);
            plugIn.fetchOffers(new SynchronyPlugIn.OffersCallback() {
                public void onSuccess(List<com.obrito.plugin.model.Offer> offers, Map<Long, com.obrito.plugin.model.Store> stores) {
                    answers.put("offers", offers.get(0).getTitle() + " " + stores.get(7L).getJson().get("name").getAsString());
                }

                public void onFailure(Exception e) {
                    answers.put("offers", e);
                }
            }, true);
            PluginHarness.idleUntil(() -> answers.size() == 3);

            assertEquals("600000000001234 1", answers.get("snapshot"));
            assertEquals("2600 C-77", answers.get("rewards"));
            assertEquals("Winter sale Main St", answers.get("offers"));
        }
    }

    /** Signs the host in, with the snapshot and rewards features on and the home stand-in's rewards and offers. */
    private static void signIn(PluginHarness harness) throws Exception {
        JsonObject config = PluginHarness.config("snapshotApi", "rewards");
        harness.serveConfig(config);
        HomeEndpoints.install(harness.backend);
        ((JsonObject) harness.backend.state.get(HomeEndpoints.REWARDS)).addProperty("current_balance", 2600);
        ((JsonObject) harness.backend.state.get(HomeEndpoints.CERTIFICATES)).getAsJsonArray("redeemable_certificates")
                .add(JsonParser.parseString("{\"id\": \"C-77\", \"issued_value\": 1000}"));
        ((List<JsonObject>) harness.backend.state.get(HomeEndpoints.OFFERS))
                .add(JsonParser.parseString("{\"grpid\": 5, \"title\": \"Winter sale\"}").getAsJsonObject());
        ((List<JsonObject>) harness.backend.state.get(HomeEndpoints.STORES))
                .add(JsonParser.parseString("{\"store_id\": 7, \"name\": \"Main St\"}").getAsJsonObject());
        harness.startSignedIn();
        PluginHarness.idleUntil(() -> SynchronyPlugIn.getInstance().isLoggedIn());
    }
}
