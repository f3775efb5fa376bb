package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solletor.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import pluginapi.HomeEndpoints;

/**
 * Account home, activity, statements, rewards, offers and feedback screens as the
 * plug-in shows them after sign-in, against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowProviderInstaller.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.security"})
@SuppressWarnings("unchecked")
public class HomeScreensTest {

    private PluginHarness harness;
    private SypiSdk sdk;

    @Before
    public void setUp() throws Exception {
        harness = new PluginHarness();
        JsonObject config = PluginHarness.config("offersV2", "appFeedback", "pdfStatements", "rewards");
        config.getAsJsonObject("content").add("activity",
                JsonParser.parseString("{\"pdfStatement\": {\"statementLabel\": {\"value\": \"View statement\"}}}"));
        harness.serveConfig(config);
        HomeEndpoints.install(harness.backend);
        HomeEndpoints.addBillCycle(harness.backend, "Current", "-1",
                HomeEndpoints.transaction("12/10/2026", "Coffee", "4.50", "R1"),
                HomeEndpoints.transaction("12/08/2026", "Books", "32.00", "R2"),
                HomeEndpoints.transaction("12/01/2026", "Shoes", "80.00", "R3"));
        HomeEndpoints.addBillCycle(harness.backend, "Nov 2026", "2026-11",
                HomeEndpoints.transaction("11/20/2026", "Lamp", "45.00", "R4"));
        HomeEndpoints.addStatement(harness.backend, "Nov 2026", "st-2026-11", "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8));
        harness.startSignedIn();
        sdk = SypiSdk.getInstance();
        // The sign-in loads the account, its activity and the statement delivery, the home the statements.
        PluginHarness.idleUntil(() -> sdk.getTransactionHistory().getState() == LoadState.LOAD_SUCCEED
                && sdk.getEStatementPresenter().getStatus() == LoadState.LOAD_SUCCEED
                && sdk.getPdfStatementsLoader().getLoadState() == LoadState.LOAD_SUCCEED);
    }

    @After
    public void tearDown() {
        harness.close();
    }

    private void show(ScreenFactory<?> screen) throws InterruptedException {
        sdk.getCachedView().navigate(PluginSection.ACCOUNT, screen);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() == screen);
    }

    private String text(int id) {
        TextView view = harness.plugin.get().findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void homeShowsBalanceDueDateAndRecentItems() throws Exception {
        assertTrue(sdk.getCachedView().getCurrentModel() instanceof AccountPresenter);
        ViewGroup recent = harness.plugin.get().findViewById(R.id.activityMessage);
        PluginHarness.idleUntil(() -> recent.getChildCount() == 3);

        assertEquals("$432.10", text(R.id.tvAccountBalance));
        assertNull(harness.find(R.id.tvPaymentCardError));
        assertEquals("Jan 5, 2027", text(R.id.tvDaysTillDue));
        assertEquals(3, recent.getChildCount());
    }

    @Test
    public void filterNarrowsTransactions() throws Exception {
        ActivityPresenter activity = new ActivityPresenter(sdk, 0);
        show(activity);
        // The posted header and the current cycle's three transactions.
        assertEquals(4, activity.displayedItems.size());

        activity.onFilterClicked();
        PluginHarness.idleUntil(() -> harness.shows("Nov 2026"));
        harness.clickText("Nov 2026");
        PluginHarness.idleUntil(() -> activity.displayedItems.size() == 2);

        assertEquals("Lamp", activity.displayedItems.get(1).getDescription());
    }

    @Test
    public void screenShownInAnotherSectionSwitchesToThatSection() throws Exception {
        ActivityPresenter activity = new ActivityPresenter(sdk, 0);
        sdk.getCachedView().navigate(PluginSection.ACTIVITY, activity);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() == activity);

        assertEquals(activity, sdk.getCachedView().getCurrentModel());
        assertEquals(PluginSection.ACTIVITY, sdk.getCachedView().presenter.getCurrentSection());
    }

    @Test
    public void activityWithoutBillCyclesStillListsTransactions() throws Exception {
        ((List<?>) harness.backend.state.get(HomeEndpoints.BILL_CYCLES)).clear();
        sdk.getTransactionHistory().loadInitialPage();
        PluginHarness.idleUntil(() -> sdk.getTransactionHistory().getState() == LoadState.LOAD_SUCCEED);
        ActivityPresenter activity = new ActivityPresenter(sdk, 0);
        show(activity);

        // The activity screen shows the posted header and the three transactions, with no cycle to
        // filter by.
        assertNotNull(harness.find(R.id.tvFilterLabel));
        assertEquals(4, activity.displayedItems.size());
    }

    @Test
    public void statementPdfIsFetchedAndOfferedToAViewer() throws Exception {
        show(new ActivityPresenter(sdk, 1));

        PluginHarness.idleUntil(() -> harness.shows("Nov 2026"));
        harness.clickText("Nov 2026");
        harness.clickText("View statement");
        PluginHarness.idleUntil(() -> shadowOf(harness.plugin.get()).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(harness.plugin.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(harness.plugin.get().getPackageName() + ".syf.provider", viewer.getData().getAuthority());
    }

    @Test
    public void offerDetailsAndRedemptionShow() throws Exception {
        JsonObject offer = new JsonObject();
        offer.addProperty("grpid", 5L);
        offer.addProperty("title", "Winter sale");
        offer.addProperty("short_description", "20% off");
        ((List<JsonObject>) harness.backend.state.get(HomeEndpoints.OFFERS)).add(offer);
        sdk.getOffersManager().loadOffers();
        // The home's offers panel shows the one offer.
        PluginHarness.idleUntil(() -> harness.find(R.id.ivOffer) != null);
        harness.click(R.id.ivOffer);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof OfferDetailsScreen);
        assertEquals("Winter sale", text(R.id.tvTitle));

        JsonObject certificate = new JsonObject();
        certificate.addProperty("id", "C-77");
        certificate.addProperty("pin", "1234");
        certificate.addProperty("issued_value", 1000);
        certificate.addProperty("expiration_date", "02/28/2027");
        ((JsonObject) harness.backend.state.get(HomeEndpoints.CERTIFICATES))
                .getAsJsonArray("redeemable_certificates").add(certificate);
        sdk.getRewardsManager().fetchRewards();
        show(new RewardsPresenter(sdk));
        harness.click(R.id.redemptionCTA);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof RedemptionPresenter);
        assertTrue(text(R.id.tvExpirationLabel).endsWith("02/28/2027"));
    }

    @Test
    public void cashBackBalanceWithZeroThresholdIsTheWholeBalance() throws Exception {
        ((JsonObject) harness.backend.state.get(HomeEndpoints.REWARDS)).addProperty("current_balance", 1234);
        PluginHarness.idleUntil(() -> sdk.getRewardsManager().getLoadState() != LoadState.LOADING);
        sdk.getRewardsManager().fetchRewards();

        assertEquals(Integer.valueOf(1234), sdk.getRewardsManager().getCorrectedBalance());
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        // A low rating on the home's feedback card, then yes on the feedback prompt.
        harness.click(R.id.imgRate1);
        PluginHarness.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit) != null);
        PluginHarness.press(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof FeedbackPresenter);
        android.widget.RadioGroup issues = (android.widget.RadioGroup) harness.find(R.id.rgIssues);
        issues.check(issues.getChildAt(0).getId());
        harness.type(R.id.etFeedback, "Great app");

        harness.click(R.id.btnSubmit);
        PluginHarness.idleUntil(() -> sdk.getCachedView().getCurrentModel() instanceof FeedbackPresenter2);

        List<JsonObject> sent = (List<JsonObject>) harness.backend.state.get(HomeEndpoints.FEEDBACK);
        assertEquals(1, sent.size());
        assertEquals("Great app", sent.get(0).get("text").getAsString());
    }
}
