/*
 * Builds the cash back rewards screen and handles its actions. createView makes the view through
 * the overridable buildView, sets this presenter as its listener, fills it from the rewards
 * manager, logs a screen view and loads banners when the banner manager has any. The toolbar title
 * and the terms page title both come from config content under "cashBackRewards". Taps on the
 * terms link and on offers first log an event, then navigate or open a URL.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class CashBackRewardsPresenter implements ScreenFactory<CashBackRewardsView>, ToolbarConfigurable {
    public final SypiSdk plugin;
    /**
     * Holds the plugin's banner manager; createView checks it for banners before loading them into
     * the view.
     */
    public final BannerConfig featureFlags;
    /**
     * Captured once at construction and used for the tap events, while createView asks the plugin
     * for its tracker again.
     */
    public MetricsTracker tracker;

    public CashBackRewardsPresenter(SypiSdk plugin) {
        new WeakReference<>(null);
        this.plugin = plugin;
        tracker = plugin.getMetricsTracker();
        this.featureFlags = plugin.getBannerManager();
    }

    @Override
    public CashBackRewardsView createView(Context context) {
        CashBackRewardsView view = buildView(context);
        new WeakReference<>(view);
        view.setListener(this);
        populateView(view);

        plugin.getMetricsTracker().builder()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenView("cashback rewards")
                .send();

        if (featureFlags.hasBanners()) {
            view.loadBanner(featureFlags);
        }

        return view;
    }

    public CashBackRewardsView buildView(Context context) {
        return new CashBackRewardsView(context);
    }

    public void populateView(CashBackRewardsView view) {
        RewardsManager rewards = plugin.getRewardsManager();
        // The same non-zero category list feeds both bindContent and setCategories, so any
        // category the manager leaves out appears in neither.
        List<Category> categories = rewards.getNonZeroCategories();

        view.bindContent(plugin.getConfigManager(), categories, rewards.getRewards());
        view.setCategories(categories);
        view.updateRewards(rewards.getSummary());
    }

    /**
     * Returning true marks this screen as persistent for the screen factory.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        ConfigManager config = plugin.getConfigManager();
        LocalizedText header = config.getContent("cashBackRewards", "details", "headerTitle");

        controller.setTitle(header.getValue());
    }

    public DocumentPage buildTermsPage() {
        ConfigManager config = plugin.getConfigManager();
        String title = config.getContent("cashBackRewards", "termsAndConditions", "headerTitle").getValue();
        // The page content is the file URL returned by getFileUrl, not the terms text itself.
        String content = plugin.getFileUrl("cash_back_rewards_program_terms");

        return new DocumentPage(plugin, title, content);
    }

    public void openTermsPage() {
        tracker.builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("view rewards program terms")
                .setEventLabel("tap")
                .send();

        DocumentPage termsPage = buildTermsPage();
        plugin.getCachedView().navigateToModel(termsPage);
    }

    public void onOfferClicked(PromoBanner banner) {
        // The URL opens before the event is logged; the event sends the same script value as the
        // application alias and the banner label as keypress status.
        ExternalLinks.openUrl(banner.getScriptValue());

        tracker.builder()
                .setHitType(TrackingEvent.HitType.Event)
                .setEventCategory("cashback rewards")
                .setEventAction("view offers")
                .setEventLabel("tap")
                .setApplicationAlias(banner.getScriptValue())
                .setKeypressStatus(banner.getLabel())
                .send();
    }
}
