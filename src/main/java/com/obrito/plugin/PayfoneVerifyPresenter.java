/*
 * Presenter for a phone-based eligibility verification step in the apply flow. createView builds
 * the view, detaches any earlier view, binds itself, themes the view and fills it from
 * pendingPayment, then logs a screen view. setPendingPayment must run before the view is created
 * or the user submits, because submit and continueVerification set consent on pendingPayment and
 * write it to the apply controller. submit returns to a new Apply page, while continueVerification
 * hands the data to a details presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class PayfoneVerifyPresenter implements ScreenFactory<PayfoneVerifyView>, ActionCallback,ToolbarConfigurable {
    /**
     * Held weakly so this presenter does not keep a discarded view alive; it starts empty, so the
     * first createView has nothing to detach.
     */
    public WeakReference<PayfoneVerifyView> viewRef = new WeakReference<>(null);
    public final SypiSdk app;
    public final MetricsTracker analytics;
    public final ApplyController store;
    public PreFillData pendingPayment;

    public PayfoneVerifyPresenter(SypiSdk manager){
        app = manager;
        analytics = manager.getMetricsTracker();
        store = manager.getApplyController();
    }

    @Override
    public PayfoneVerifyView createView(Context context) {
        PayfoneVerifyView view = newView(context);

        PayfoneVerifyView previous = viewRef.get();
        if (previous != null) {
            // Clearing the old view's presenter keeps a stale view from calling back into this
            // presenter.
            previous.setPresenter(null);
        }
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
        view.applyTheme(app.getConfigManager());
        view.applyPendingPayment(pendingPayment);

        analytics.screenView("apply payfone eligibility verify")
                .setApplicationAlias("payfone")
                .setPrs("2")
                .send();

        return view;
    }

    public PayfoneVerifyView newView(Context context) {
        return new PayfoneVerifyView(context);
    }

    public void showDisclaimer(){
        DisclaimerBottomSheet dlg = DisclaimerBottomSheet.newInstance(SypiSdk.getCurrentActivity().getResources().getString(R.string.sypi_mobile_phone_disclaimer));
        app.getDialogController().showDialog(dlg, "Disclaimer");
        trackDisclosure();
    }

    public void trackDisclosure() {
        analytics.event("apply", "payfone verify", "tap phone disclosure").send();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onComplete() {
        // On completion the apply controller's state is reset, which drops the saved pre-fill
        // data.
        store.reset();
    }

    public void submit() {
        pendingPayment.consent = true;
        store.setApplyState(this.pendingPayment);

         // back to Apply
        app.getCachedView().navigate(PluginSection.APPLY, new ApplyPage(app));

        analytics.event("apply", "payfone verify", "").send();
    }

    public void setPendingPayment(PreFillData payment) {
        // A new PreFillData is built from the given one, and that instance is also stored in the
        // apply controller, so later consent changes here are made on it.
        this.pendingPayment = new PreFillData(payment);
        store.setApplyState(this.pendingPayment);
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        NavigationActions.addCloseItem(controller, item -> onMenuItemSelected(item));
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // The close item's result comes from NavigationActions.applyAndSubmit with true, whichever
        // item was tapped.
        return NavigationActions.applyAndSubmit(app, true);
    }

    public void continueVerification() {
        pendingPayment.consent = true;

        PayfoneDetailsPresenter detailsPresenter = new PayfoneDetailsPresenter(app);
        // The details presenter receives the data after consent is set, and the same data is saved
        // to the store before navigating.
        detailsPresenter.updateDetails(pendingPayment);

        this.store.setApplyState(this.pendingPayment);
        app.getCachedView().navigate(PluginSection.APPLY, detailsPresenter);

        analytics.event("apply", "payfone verify", "tap continue").send();
    }
}
