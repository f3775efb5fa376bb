/*
 * Drives the screen shown after a credit application is approved. It builds and binds an
 * ApplyApprovalView and sends a screen-view metric. It turns the view's callbacks (support call,
 * agreement, risk-based pricing notice, expedited registration, close) into navigation or external
 * actions, each paired with an analytics event. One weak reference to the current view is kept, so
 * a later createView call detaches the previous view before attaching the new one. The names used
 * in metrics and close analytics depend on whether the application carries a first-purchase
 * discount, a temp pass, or neither.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class ApprovedPresenter implements ScreenFactory<ApplyApprovalView>, ToolbarConfigurable, LookupFlow {

    public final SypiSdk session;
    public final ApprovalInfo application;

    /**
     * Weak so the presenter does not keep a discarded view alive; it starts empty, so the first
     * createView finds nothing to detach.
     */
    public WeakReference<ApplyApprovalView> activeView = new WeakReference<>(null);

    public ApprovedPresenter(SypiSdk session, ApprovalInfo application) {
        this.session = session;
        this.application = application;
    }

    @Override
    public ApplyApprovalView createView(Context context) {
        ApplyApprovalView view = createView14(context);

        // Clearing the old view's listener first stops a replaced view from still forwarding its
        // clicks to this presenter.
        ApplyApprovalView toClose = activeView.get();
        if (toClose != null) toClose.setListener(null);
        activeView = new WeakReference<>(view);

        view.setListener(this);
        view.bindApproval(session.getConfigManager(), application);
        view.bindButton(session.getConfigManager(), session.getApplyController().isApplyApprovedContinueEnabled());
        PromoBanner promo = session.getApplyController().getApprovalRequest();
        // The card image is set only when the apply controller has a promo; otherwise the view
        // keeps what it shows by default.
        if (promo != null) view.setCardImage(promo.getImageUrl());
        logApprovalStatus();
        return view;
    }

    public ApplyApprovalView createView14(Context context) {
        return new ApplyApprovalView(context);
    }

    public final void logApprovalStatus() {
        String currentScreen = "apply approved";
        // The first-purchase discount is tested before the temp pass, so an application with both
        // reports "apply approved with temp pass and fpd"; with neither, the name stays "apply
        // approved".
        if (application.getFirstPurchaseDiscount() != null) {
            currentScreen = "apply approved with temp pass and fpd";
        } else if (application.getTempPass() != null) {
            currentScreen = "apply approved with temp pass";
        }

        int creditLine = 0;
        if (!TextUtils.isEmpty(application.getCreditLine())) {
            // Integer division by 100, e.g. "250000" gives 2500; a null or empty string leaves 0,
            // and a string that is not a plain integer makes parseInt throw.
            creditLine = Integer.parseInt(application.getCreditLine()) / 100;
        }

        session.getMetricsTracker().screenView(currentScreen)
                .withResultMethod(ApplyController.resultMethodName(application))
                .setCrl(creditLine)
                .setPrs("4")
                .setApplyPrefilled(ApplyController.isNewApply(application))
                .send();
    }

    public void onCallSupport(String phone) {
        String url = phone;
        ExternalLinks.dialPhone(url);

        // The dialled number is embedded in the label, e.g. phone "555" gives "tap call 555".
        String tapLabel = String.format("tap call %s", url);
        session.getMetricsTracker().event("apply", "approved customer support phone number", tapLabel).withResultMethod(ApplyController.resultMethodName(application)).send();
    }

    @Override
    public void onClose() {
        closeWithAnalytics();
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void configureToolbar(ActionBarController appBar) {
        // A null icon removes the navigation button, so leaving this screen goes through onClose
        // instead of back navigation.
        appBar.setNavigationIcon(null);
    }

    public void closeWithAnalytics() {
        String screenName = "approved";
        // Same precedence as logApprovalStatus, but the names carry no "apply " prefix.
        if (application.getFirstPurchaseDiscount() != null) {
            screenName = "approved with temp pass and fpd";
        } else if (application.getTempPass() != null) {
            screenName = "approved with temp pass";
        }

        android.support.v4.media.a_2.logEvent(session, "apply", screenName, "tap close");
        // The close event is logged before the result is handed to the apply controller.
        session.getApplyController().onApplyResult(application.getApprovalType());
    }

    public void onViewAgreement() {
        // The agreement document URL is looked up from the application's code before the event is
        // sent and the link opened.
        String url = session.getFileUrl(application.getDcMmcCode());
        session.getMetricsTracker().event("apply", "approved view agreement", "tap").withResultMethod(ApplyController.resultMethodName(application)).send();
        ExternalLinks.openUrl(url);
    }

    public void onRiskBasedPricing() {
        DocumentPage page = new DocumentPage(session, "Risk-Based Pricing", application.getExtraDetails());
        session.getCachedView().navigate(PluginSection.APPLY, page);
        session.getMetricsTracker().event("apply", "approved important rbp notice", "tap").withResultMethod(ApplyController.resultMethodName(application)).send();
    }

    public void onRegisterExpedited() {
        android.support.v4.media.a_2.logEvent(session, "apply", "register expedited", "tap");
        // The expedited flag is set before registerWithProfile, so the registration started with
        // this application sees it.
        session.getRegistrationFlow().setExpedited(true);
        session.getRegistrationFlow().registerWithProfile(application);
    }
}
