/*
 * Builds the past-rewards screen. createView makes the view through an overridable factory, binds
 * the expired and redeemed certificates from the rewards manager together with the config, and
 * sends a past rewards screen-view event. The toolbar title comes from config, and isPersistent
 * returns true, unlike the other presenters here.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

public class PastRewardsPresenter implements ScreenFactory<PastRewardsView>, ToolbarConfigurable {

    public final SypiSdk host;
    /**
     * Taken once in the constructor and reused for each screen-view event that createView sends.
     */
    public MetricsTracker analytics;

    public PastRewardsPresenter(SypiSdk sdk) {
        new WeakReference<>(null);
        this.host = sdk;
        analytics = host.getMetricsTracker();
    }

    @Override
    public PastRewardsView createView(Context viewContext) {
        PastRewardsView pastRewardsView = createPastRewardsView(viewContext);
        new WeakReference<>(pastRewardsView);
        List<Certificate> pastRewards = host.getRewardsManager().getExpiredAndRedeemedCertificates();
        pastRewardsView.bindRewards(host.getConfigManager(), pastRewards);
        analytics.screenView("past rewards").send();
        return pastRewardsView;
    }

    public PastRewardsView createPastRewardsView(Context viewContext) {
        return new PastRewardsView(viewContext);
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        controller.setTitle(host.getConfigManager().getContent("rewards", "pastRewardsView", "title").getValue());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
