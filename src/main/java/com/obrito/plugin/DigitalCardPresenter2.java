/*
 * Builds and reuses the digital card screen. It binds the card, content and banner once per view,
 * and handles the info toggle and the contact action. The view is held weakly, and createView
 * returns the same instance while it is still alive.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.digitalcard.models.DigitalCard;

import java.lang.ref.WeakReference;

public class DigitalCardPresenter2 implements ScreenFactory<DigitalCardView>, DigitalCardView.CardActionListener, ToolbarConfigurable {

    public final SypiSdk services;
    public final DigitalCard card;
    public ConfigManager strings;
    public MetricsTracker tracker;
    public WeakReference<DigitalCardView> viewRef = new WeakReference<>(null);

    public DigitalCardPresenter2(SypiSdk services, DigitalCard card) {
        this.services = services;
        this.card = card;
        this.tracker = services.getMetricsTracker();
        this.strings = services.getConfigManager();
    }

    /**
     * A surviving view is returned as is, without being rebound. A new one gets feature flags, the
     * digital-card banner, the card, this listener and hidden help text before it is cached.
     */
    @Override
    public DigitalCardView createView(final Context context) {
        DigitalCardView view = viewRef.get();
        if (view != null) {
            return view;
        }
        view = buildView(context);
        view.applyFeatureFlags(strings, services.getBannerManager().findDigitalCardBanner());
        view.bindCard(card, strings);
        view.setListener(this);
        view.setHelpTextVisibility(false);
        viewRef = new WeakReference<>(view);
        return view;
    }

    public DigitalCardView buildView(final Context context) {
        return new DigitalCardView(context);
    }

    @Override
    public void onInfoToggle() {
        tracker.event("digital card", "show more", "tap").send();
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        // Passes null as the first argument and the screen-title content's accessibility label as
        // the second.
        actionBar.setTitle(null, strings.getContent("digitalCard", "home", "screenTitle").getAccessibilityLabel());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    /**
     * Tracks the tap, then dials the number stored under constants/phoneNumber/digitalCard in the
     * business rules.
     */
    @Override
    public void onContactClick() {
        tracker.event("digital card", "contact support", "tap").send();
        ExternalLinks.dialPhone(strings.getBusinessRules().getString(
                "constants", "phoneNumber", "digitalCard"));
    }
}
