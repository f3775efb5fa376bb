/*
 * Shows a confirmation screen for one fixed payment summary and sends a screen-view metric each
 * time a view is created. The primary button logs a tap and navigates to the account section with
 * a fresh AccountPresenter. The secondary button and onDestroy do nothing. The toolbar gets no
 * navigation icon, and isPersistent returns false.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Presenter for {@link PaymentConfirmationView}
 */
public class PaymentConfirmationPresenter implements ScreenFactory<PaymentConfirmationView>, ToolbarConfigurable, LookupFlow, AutopayFloatingView.FloatingViewListener {
    public final SypiSdk container;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; createView replaces it
     * with each new view.
     */
    public WeakReference<PaymentConfirmationView> viewRef = new WeakReference<>(null);
    /**
     * Set once at construction, so every view this presenter creates shows the same summary.
     */
    public final PaymentSummary data;

    public PaymentConfirmationPresenter(SypiSdk container, PaymentSummary data) {
        this.container = container;
        this.data = data;
    }

    @Override
    public PaymentConfirmationView createView(Context context) {
        PaymentConfirmationView oldView = viewRef.get();

        if (oldView != null) {
            // detach the previous view from this presenter
            oldView.setListener(null);
        }

        PaymentConfirmationView view = newView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);

        view.applyStyles(container.getConfigManager());
        // Styles are applied before the payment is shown, so the summary is drawn with the
        // configured styles.
        view.showPayment(data);

        container.getMetricsTracker().builder()
                .setHitType(TrackingEvent.HitType.ScreenView)
                .setScreenView("payment confirmation")
                .setPrs("2")
                .send();

        return view;
    }

    public PaymentConfirmationView newView(Context context) {
        return new PaymentConfirmationView(context);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    public boolean canGoBack() {
        // Delegates entirely to the cached view's back availability; the presenter keeps no
        // navigation state of its own.
        return container.getCachedView().isBackAvailable();
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        // The cast picks the Drawable overload so that null clears the navigation icon.
        toolbar.setNavigationIcon((Drawable) null);
    }

    @Override
    public void onPrimaryClick(View view) {
        android.support.v4.media.a_2.logEvent(container, "payments", "payment confirmation", "tap done");
        // The builder is asked to pop all screens and then show a new AccountPresenter in the
        // ACCOUNT section, so this confirmation is not left on the stack behind it.
        container.getCachedView().navigateTo(new OperationList.OperationListBuilder()
                .popAllThenViewControl(PluginSection.ACCOUNT,
                        new AccountPresenter(container))
                .build());
    }

    @Override
    public void onSecondaryClick(View view) {
    }

    public void onDestroy() {

    }
}
