/*
 * Builds and drives the autopay completion screen. createView detaches the previous view's
 * listener and builds a fresh styled AutoPayCompleteView, held only through a weak reference. It
 * then registers this presenter as the view's listener, fills the view with the enrollment and
 * sends a screen-view metric named by successMessage. A tap on the primary button and onSuccess
 * both lead to navigateToAutoPay, which pops the automatic payment section and moves to the
 * account section. The toolbar gets a null navigation icon, and the screen always reports itself
 * as enabled and not persistent.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrito.plugin.model.AutoPayEnrollment;

import java.lang.ref.WeakReference;

public class AutoPaySetupPresenter implements ScreenFactory<AutoPayCompleteView>, AutopayFloatingView.FloatingViewListener, ToolbarConfigurable, LookupFlow {

    /**
     * A weak reference, so the presenter does not keep a discarded view alive; it starts empty, so
     * the first createView has nothing to detach.
     */
    public WeakReference<AutoPayCompleteView> viewRef = new WeakReference<>(null);
    public final AutoPayEnrollment account;
    public final String successMessage;
    public final SypiSdk services;

    public AutoPaySetupPresenter(SypiSdk service, AutoPayEnrollment account) {
        // The default message also becomes the name of the screen-view metric sent in createView.
        this(service, account, "successfully setup autopay");
    }

    public AutoPaySetupPresenter(SypiSdk service, AutoPayEnrollment account, String successMessage) {
        this.services = service;
        this.account = account;
        this.successMessage = successMessage;
    }

    public AutoPayCompleteView buildView(Context context, ConfigManager config) {
        AutoPayCompleteView view = new AutoPayCompleteView(context);
        view.applyStyles(config);
        return view;
    }

    @Override
    public AutoPayCompleteView createView(Context context) {
        AutoPayCompleteView view = this.viewRef.get();
        // Clears the listener on the view built earlier, so that stale view can no longer call
        // back into this presenter once a new one replaces it.
        if (view != null) {
            view.setListener(null);
        }

        view = buildView(context, this.services.getConfigManager());
        this.viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.setAutoPay(this.account);

        this.services.getMetricsTracker().screenView(successMessage).send();
        return view;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        // The cast fixes the null argument's static type to Drawable for the call.
        toolbar.setNavigationIcon((Drawable) null);
    }

    public final void navigateToAutoPay() {
        // Pops the AUTOMATIC_PAYMENT section and then targets ACCOUNT, so leaving the completion
        // screen goes to the account section.
        OperationList operations =
                new OperationList.OperationListBuilder().popAll(PluginSection.AUTOMATIC_PAYMENT)
                        .toSection(PluginSection.ACCOUNT).build();
        this.services.getCachedView().navigateTo(operations);
    }

    @Override
    public void onPrimaryClick(View view) {
        // The tap metric is sent before navigating away.
        this.services.getMetricsTracker().event("autopay", "autopay done", "tap").send();
        navigateToAutoPay();
    }

    @Override
    public void onSecondaryClick(View view) {

    }

    @Override
    public void onSuccess() {
        navigateToAutoPay();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
