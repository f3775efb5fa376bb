/*
 * Builds the payment failure screen and acts as its button listener. The primary button and retry
 * both clear the automatic-payment section and switch to the account section. The back arrow is
 * hidden, and each new view records a screen-view metric.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Screen factory for Payment Failure Screen
 */
public class PaymentFailurePresenter2 implements ScreenFactory<InternalServerErrorView>, AutopayFloatingView.FloatingViewListener, ToolbarConfigurable, LookupFlow {
    public final SypiSdk sdk;

    /**
     * Held weakly, so this presenter does not keep a discarded view alive; it starts empty.
     */
    public WeakReference<InternalServerErrorView> viewRef = new WeakReference<>(null);

    public final String source;
    /**
     * Instantiates a new PaymentFailurePresenter.
     *
     * @param session the session
     */
    public PaymentFailurePresenter2(SypiSdk session, String source) {
        this.sdk = session;
        this.source = source;
    }

    @Override
    public InternalServerErrorView createView(Context context) {
        // Detaches the previous view, if it still exists, so it no longer calls back into this
        // presenter.
        InternalServerErrorView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        InternalServerErrorView newView = newView(context);
        viewRef = new WeakReference<>(newView);
        newView.setListener(this);
        newView.applyStyles(sdk.getConfigManager());
        // Sent each time a view is created, tagged with the source passed in at construction.
        sdk.getMetricsTracker().screenView("payment process failure").setSource(source).send();
        return newView;
    }

    /**
     * View factory kept separate from createView, so a subclass can return its own
     * InternalServerErrorView.
     */
    public InternalServerErrorView newView(Context context) {
        return new InternalServerErrorView(context);
    }

    @Override
    public void retry() {
        payAgain();
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        actionBarController.setNavigationIcon((Drawable) null);
    }

    /**
     * Pay again.
     */
    public final void payAgain() {
        // Clears the whole automatic-payment stack first, then switches to the account section, as
        // a single navigation.
        OperationList operationList = new OperationList.OperationListBuilder()
                .popAll(PluginSection.AUTOMATIC_PAYMENT)
                .toSection(PluginSection.ACCOUNT)
                .build();
        sdk.getCachedView().navigateTo(operationList);
    }

    /**
     * On primary click navigates to account tab.
     *
     * @param view the view
     */
    @Override
    public void onPrimaryClick(View view) {
        sdk.getMetricsTracker()
                .event("autopay", "payment process failure",
                        "tap done").send();
        payAgain();
    }

    /**
     * On secondary Click is not implemented.
     *
     * @param view the view
     */
    @Override
    public void onSecondaryClick(View view) {
        // do nothing
    }

    @Override
    public boolean canNavigateBack() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
