/*
 * Builds and drives the apply interstitial screen. createView makes an ApplyView, makes this
 * presenter its listener, binds content and any banners, and keeps only a weak reference to the
 * view. Taps on the view call the public methods here. These open URLs read from the business
 * rules, show the discount dialog, or navigate through the host's cached view controller to the
 * manual apply page, the Payfone verification presenter or login, and most of them also send an
 * analytics event. onEvent rebinds banners on the live view when a BANNERS event arrives.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * ApplyPresenter is responsible for controlling the ApplyView.
 */

public class ApplyPresenter implements ScreenFactory<ApplyView>, PluginEventListener {

    /**
     * These collaborators are fetched from the host once, in the constructor, and reused for the
     * presenter's lifetime; openApplyFlow alone asks the host for the Payfone controller again.
     */
    public final SypiSdk appHost;
    public final PayfoneController featureFlags;
    public final MetricsTracker analytics;
    public final ConfigManager contentConfig;
    public final BannerConfig bannerConfig;
    /**
     * Starts as an empty reference so that viewRef.get() returns null before the first createView.
     * The reference is weak, so the presenter does not keep a discarded view alive, and every use
     * must handle null.
     */
    public WeakReference<ApplyView> viewRef = new WeakReference<>(null);

    public ApplyPresenter(SypiSdk appHost) {
        this.appHost = appHost;
        featureFlags = appHost.getPayfoneController();
        analytics = appHost.getMetricsTracker();
        contentConfig = appHost.getConfigManager();
        bannerConfig = appHost.getBannerManager();
        // Registration runs last, after every final field is assigned, so the host is handed a
        // fully built presenter.
        appHost.registerView(this);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public ApplyView createView(Context context) {
        ApplyView view = newApplyView(context);
        ApplyView oldView = viewRef.get();
        // A previous view is detached first so that it can no longer call back into this presenter
        // once a new view replaces it.
        if(oldView != null) {
            oldView.setListener(null);
        }
        view.setListener(this);
        view.bind(contentConfig);
        // Banners are bound only when some exist; if they arrive later, onEvent binds them on the
        // view stored below.
        if(bannerConfig.hasBanners()) {
            view.bindBanner(bannerConfig);
        }
        // The new view is stored only after it is fully bound, and it replaces any earlier
        // reference.
        viewRef = new WeakReference<>(view);
        // A screen-view event is sent for every view created, not once per presenter.
        analytics.screenView("apply interstitial").send();
        return view;
    }

    /**
     * This is a separate public, non-final factory, so a subclass can override it to supply its
     * own ApplyView while createView keeps the wiring.
     */
    public ApplyView newApplyView(Context context) {
        return new ApplyView(context);
    }

    public final void navigateToManualApply() {
        // A fresh ApplyPage is built on every call and placed in the APPLY section of the cached
        // view controller.
        PluginViewController viewControl = appHost.getCachedView();
        ApplyPage screen = new ApplyPage(appHost);
        viewControl.navigate(PluginSection.APPLY, screen);
    }

    public final void navigateToPayfoneApply() {
        PluginViewController viewControl = appHost.getCachedView();
        PayfoneVerifyPresenter screen = new PayfoneVerifyPresenter(appHost);
        viewControl.navigate(PluginSection.APPLY, screen);
    }

    /**
     * Begins the apply flow. Decides which apply flow should be used.
     */
    private void openApplyFlow() {
        // Eligibility is read from the host at the moment the posted task runs. On this path
        // navigation happens before tracking, the reverse of the manual branch in startApply.
        if(appHost.getPayfoneController().payfoneEligible) {
            navigateToPayfoneApply();
            trackApplyStart("payfone");
        }
        else {
            navigateToManualApply();
            trackApplyStart("manual");
        }
        // The cached view's timer starts after either navigation, so both routes share it.
        appHost.getCachedView().startTimer();
    }

    /**
     * Starts the apply flow, through Payfone when it is enabled.
     */
    public void startApply() {
        // The flag only selects the deferred path. openApplyFlow can still fall back to manual
        // apply when the user is not Payfone eligible, so "manual" can be tracked from either
        // branch.
        if(featureFlags.isApplyPayfoneEnabled()) {
            startPayfoneFlow();
        }
        else {
            trackApplyStart("manual");
            navigateToManualApply();
        }
    }

    /**
     * Clears the cached view state, then posts openApplyFlow() to run later.
     */
    public void startPayfoneFlow() {
        // Because openApplyFlow runs later, the clear takes place before either apply screen is
        // pushed.
        appHost.getCachedView().clear();
        appHost.execute(() -> openApplyFlow());
    }

    /**
     * Navigates to the login view
     */
    public void startLogin() {
        // The operation list pops everything and then pushes a new LoginPresenter, and switches to
        // the LOGIN section; build() hands both steps to navigateTo as one list.
        OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
        builder.popAllThenViewControl(PluginSection.LOGIN, new LoginPresenter(appHost));
        builder.toSection(PluginSection.LOGIN);
        PluginViewController viewControl = appHost.getCachedView();
        viewControl.navigateTo(builder.build());
        analytics.event("apply", "login", "tap").send();
    }

    /**
     * Tracks that the apply form has started
     */
    public void trackApplyStart(String origin) {
        // The origin becomes the event label; the callers here pass "payfone" or "manual".
        analytics.event("apply", "apply form start", "tap apply").setEventLabel(origin).send();
    }

    /**
     * Starts open the apply privacy policy url.
     */
    public void openApplyPrivacy() {
        // Each URL opener reads its own business-rule key and passes the string unchanged to
        // ExternalLinks.openUrl. This one sends no analytics event, unlike the others.
        JsonConfigReader config = contentConfig.getBusinessRules();
        String clientPrivacy = config.getString("applyPrivacy");
        ExternalLinks.openUrl(clientPrivacy);
    }

    /**
     * Starts open the client's terms of use url.
     */
    public void openTermsOfUse() {
        JsonConfigReader config = appHost.getConfigManager().getBusinessRules();
        String clientPrivacy = config.getString("termsAndConditions");
        analytics.event("apply", "terms of use", "tap").send();
        ExternalLinks.openUrl(clientPrivacy);
    }

    /**
     * Starts open the client's privacy policy url.
     */
    public void openClientPrivacy() {
        JsonConfigReader config = appHost.getConfigManager().getBusinessRules();
        String clientPrivacy = config.getString("clientPrivacy");
        analytics.event("apply", "privacy policy", "tap").send();
        ExternalLinks.openUrl(clientPrivacy);
    }

    /**
     * Starts open the internet privacy policy url.
     */
    public void openInternetPrivacy() {
        JsonConfigReader config = appHost.getConfigManager().getBusinessRules();
        String clientPrivacy = config.getString("internetPrivacyPolicy");
        analytics.event("apply", "privacy policy", "tap").send();
        ExternalLinks.openUrl(clientPrivacy);
    }

    /**
     * Shows the discount agreement dialog.
     */
    public void showDiscountAgreement() {
        // The dialog is shown only while the view is still alive, but the analytics event below is
        // sent in either case.
        ApplyView apply = viewRef.get();
        if(apply != null) {
            DialogController dialogHelper = appHost.getDialogController();
            dialogHelper.showDialog(apply.getDiscountAgreementDialog(), "");
        }
        analytics.event("apply", "exclusions and details", "tap").send();
    }

    /**
     * Opens the url to the terms and conditions.
     */
    public void openApplyTerms() {
        JsonConfigReader config = appHost.getConfigManager().getBusinessRules();
        String applyTermsUrl = config.getString("applyTerms");
        analytics.event("apply", "terms & conditions", "tap").send();
        ExternalLinks.openUrl(applyTermsUrl);
    }

    @Override
    public void onEvent(PluginEvent event) {
        // This does nothing when no view exists or the view has been collected. Only BANNERS is
        // handled; every other event is ignored.
        ApplyView apply = viewRef.get();
        if(apply != null) {
            if(event == PluginEvent.BANNERS) {
                apply.bindBanner(bannerConfig);
            }
        }
    }

}
