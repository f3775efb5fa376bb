/*
 * Presents rewards: createView fills a new view from the rewards manager's redeemable
 * certificates, its progress model and whether any expired or redeemed certificates exist, then
 * sends a screen-view metric. The view is held weakly so onEvent can refresh it when a REWARDS
 * event arrives, but only while that view exists and the manager has rewards. Taps route to
 * program details, past rewards or a redemption screen for one certificate, each pushed in the
 * ACCOUNT section.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Presenter for Rewards view
 */
public class RewardsPresenter implements ScreenFactory<RewardsView>, ToolbarConfigurable, PluginEventListener {
    public final SypiSdk container;
    /**
     * Taken from the container once at construction; screen views and redeem taps are both sent
     * through it.
     */
    public MetricsTracker tracker;
    public WeakReference<RewardsView> viewRef = new WeakReference<>(null); // so can update the rewards when they are fetched

    public RewardsPresenter(SypiSdk container) {
        this.container = container;
        this.tracker = container.getMetricsTracker();
    }

    @Override
    public RewardsView createView(Context context) {
        RewardsView view = newView(context);
        // The previous view is not detached here; only the reference is replaced, so onEvent
        // updates just the newest view.
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
        bindView(view);

        tracker.screenView("rewards").send();
        return view;
    }

    public RewardsView newView(Context context) {
        return new RewardsView(context);
    }

    public void bindView(RewardsView view) {
        RewardsManager manager = container.getRewardsManager();
        List<Certificate> certificates = manager.getRedeemableCertificates();
        // whether there are no redeemed or expired certificates
        boolean noExpiredOrRedeemed = manager.getExpiredAndRedeemedCertificates().isEmpty();
        // The flag is computed on each bind, so a view created later reflects certificates that
        // have since expired or been redeemed.
        view.populate(container.getConfigManager(), certificates, manager.createProgressModel(),
                noExpiredOrRedeemed);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public void openProgramDetails() {
        container.getCachedView().navigate(PluginSection.ACCOUNT, createProgramDetailsScreen());
    }

    public void openPastRewards() {
        PastRewardsPresenter pastRewards = new PastRewardsPresenter(container);
        container.getCachedView().navigate(PluginSection.ACCOUNT, pastRewards);
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        toolbar.setTitle(container.getConfigManager().getContent("rewards",
                "rewardsView", "title").getValue());
    }

    @Override
    public void onEvent(PluginEventListener.PluginEvent event) {
        // Any other event type is ignored.
        if (event == PluginEventListener.PluginEvent.REWARDS) {
            RewardsView view = viewRef.get();
            if (view != null) {
                RewardsManager manager = container.getRewardsManager();
                // When the manager has no rewards the view keeps whatever certificates it already
                // shows.
                if (manager.hasRewards()) {
                    view.updateCertificates(manager.getRedeemableCertificates(), manager.createProgressModel());
                }
            }
        }
    }

    public void onRewardsItemClicked(RewardsAction rewardsAction) {
        // A null or empty title gives an empty label; otherwise the title is lower-cased with the
        // US locale so the label does not depend on the device language.
        final String eventLabel = !TextUtils.isEmpty(rewardsAction.title) ? rewardsAction.getTitle().toLowerCase(Locale.US) : "";
        android.support.v4.media.a_2.logEvent(container, "rewards", eventLabel, "tap");

        switch (rewardsAction) {
            case PROGRAM_DETAILS:
                openProgramDetails();
                break;
            case PAST_REWARDS:
                openPastRewards();
                break;
            // Any other action is only logged and opens nothing.
            default:
        }
    }

    public void onRedeemClicked(int position) {
        // position indexes the manager's current redeemable list, so it must match the list the
        // view shows; an out-of-range position makes List.get throw.
        Certificate certificate = container.getRewardsManager().getRedeemableCertificates().get(position);
        RedemptionPresenter redeemScreen = new RedemptionPresenter(container, certificate);
        // log redeem event
        tracker.event("rewards","redeem reward", "tap")
                .setApplicationAlias(certificate.getId())
                .send();
        // The redeem tap is logged with the certificate id as its alias before the redemption
        // screen is pushed.
        container.getCachedView().navigate(PluginSection.ACCOUNT, redeemScreen);
    }

    public DocumentPage createProgramDetailsScreen() {
        // The page title comes from the rewards content for programDetailsView, and the document
        // link from the rewards_program_terms business rule.
        DocumentPage documentPage = new DocumentPage(container, container.getConfigManager().getContent("rewards",
                "programDetailsView", "title").getValue(),
                container.getConfigManager().getBusinessRules().getLink("rewards_program_terms"));
        documentPage.setEventLabel("rewards program details");
        return documentPage;
    }

}
