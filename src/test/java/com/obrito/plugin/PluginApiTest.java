package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.Account;
import com.solletor.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import message.PushMessage;

/** The public API class as a host app calls it, on the plug-in opened through the app's module. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
public class PluginApiTest {

    @Test
    public void configListenerHearsInitializeAndSignIn() throws Exception {
        ShadowBuild.setTags("release-keys");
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
            harness.startApp().open();
            harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
            PluginHarness.idleUntil(() -> heard.contains("loggedIn true"));

            assertTrue(heard.contains("initialized true"));
            assertTrue(heard.contains("loggedIn true"));
            assertTrue(SynchronyPlugIn.getInstance().userHasLoggedInBefore());
        }
    }

    @Test
    public void fetchAccountAnswersItsCallback() throws Exception {
        ShadowBuild.setTags("release-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            harness.open();
            List<Object> answers = new ArrayList<>();
            SynchronyPlugIn.getInstance().fetchAccount(new SynchronyPlugIn.AccountCallback() {
                public void onSuccess(Account account) {
                    answers.add(account);
                }

                public void onFailure(Exception e) {
                    answers.add(e);
                }
            }, true);
            PluginHarness.idleUntil(() -> !answers.isEmpty());

            assertEquals(1, answers.size());
            assertNotNull(harness.backend.lastCall("account_fetch"));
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
        ShadowBuild.setTags("release-keys");
        try (PluginHarness harness = new PluginHarness().startApp()) {
            harness.open();
            harness.signIn(PluginHarness.USER, PluginHarness.PASSCODE);
            PluginHarness.idleUntil(() -> SynchronyPlugIn.getInstance().isLoggedIn());
            List<String> answers = new ArrayList<>();
            SynchronyPlugIn plugIn = SynchronyPlugIn.getInstance();
            plugIn.fetchSnapshot(new SynchronyPlugIn.SnapshotCallback() {
                public void onSuccess(List<Account> accounts) {
                    answers.add("snapshot");
                }

                public void onFailure(Exception e) {
                    answers.add("snapshot failed");
                }
            }, true);
            plugIn.fetchRewards(new SynchronyPlugIn.RewardsCallback() {
                public void onSuccess(com.obrito.plugin.Rewards rewards) {
                    answers.add("rewards");
                }

                public void onFailure(Exception e) {
                    answers.add("rewards failed");
                }
            }, true);
            plugIn.fetchOffers(new SynchronyPlugIn.OffersCallback() {
                public void onSuccess(List<com.obrito.plugin.model.Offer> offers, java.util.Map<Long, com.obrito.plugin.model.Store> stores) {
                    answers.add("offers");
                }

                public void onFailure(Exception e) {
                    answers.add("offers failed");
                }
            }, true);
            PluginHarness.idleUntil(() -> answers.size() == 3);

            assertEquals(3, answers.size());
        }
    }
}
