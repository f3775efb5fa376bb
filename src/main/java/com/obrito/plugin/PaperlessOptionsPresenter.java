/*
 * Drives the statement-preference screen of the apply flow and stores the paperless choice in the
 * apply state held by ApplyController. createView loads that state into options, so it must run
 * before any handler that reads options. onPaperlessToggled and onContinue write the choice back,
 * and onContinue then moves on to the credit terms screen. User actions are reported to the
 * metrics tracker, and the close menu item submits through NavigationActions with the stored
 * consent value.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public class PaperlessOptionsPresenter implements ScreenFactory<ApplyOptionsView>, ActionCallback, ToolbarConfigurable {

    public final SypiSdk host;
    public final ApplyController store;

    public WeakReference<ApplyOptionsView> viewRef = new WeakReference<>(null);
    public PreFillData options = null;
    public boolean listening = true;

    public PaperlessOptionsPresenter(SypiSdk pluginManager) {
        host = pluginManager;
        store = pluginManager.getApplyController();
    }

    public ApplyOptionsView newView(final Context context) {
        return new ApplyOptionsView(context);
    }

    @Override
    public ApplyOptionsView createView(final Context context) {

        options = store.getApplyState();
        final ApplyOptionsView view = newView(context);
        // The old view's presenter is cleared so a replaced screen no longer calls into this one.
        final ApplyOptionsView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setPresenter(null);
        }
        view.setPresenter(this);
        view.applyTheme(host.getConfigManager());

        viewRef = new WeakReference<>(view);

        // While listening is false, onPaperlessToggled ignores calls, so seeding the view with the
        // stored flag is neither saved nor logged as a user choice.
        listening = false;
        final Boolean optionalFlag = options.getOptionalFlag();
        view.setIsPaperLess(optionalFlag);
        listening = true;

        host.getMetricsTracker().screenView("apply options").
                setApplicationAlias(ApplyController.paymentMethodName(options)).
                setPrs("2").
                setApplyPrefilled(ApplyController.isPreApprovedApply(options)).
                send();

        return view;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    public void onPaperlessToggled(Boolean isChecked) {
        // A null choice is ignored. Otherwise the flag is stored and logged as "tap electronic"
        // for true or "tap paper" for false.
        if (listening && isChecked != null) {
            options.setOptionalFlag(isChecked);
            store.setApplyState(options);

            String label = isChecked ? "tap electronic" : "tap paper";
            host.getMetricsTracker().event("apply", "select statement preference", label).
                    setApplicationAlias(ApplyController.paymentMethodName(options)).
                    send();
        }
    }

    public void onConsentGiven() {
        String url = host.getConfigManager().getBusinessRules().getLink("electronicConsent");
        host.getMetricsTracker().event("apply", "consent to electronic statements", "tap").
                setApplicationAlias(ApplyController.paymentMethodName(options)).
                send();
        ExternalLinks.openUrl(url);
    }

    @Override
    public void onComplete() {
        host.getApplyController().trackBackNavigation(options);
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        NavigationActions.addCloseItem(actionBarController, new MenuItemClickDispatcher(this, 0));
    }

    /**
     * The item itself is not inspected.
     */
    private boolean handleMenuItem(MenuItem item) {

        return NavigationActions.applyAndSubmit(host, options.consent);
    }

    /**
     * Static bridge to the private menu handler.
     */
    public static boolean onMenuItemSelected(PaperlessOptionsPresenter target, MenuItem item) {
        return target.handleMenuItem(item);
    }

    public void onContinue() {
        final ApplyOptionsView view = viewRef.get();
        // With no choice made yet, continue does nothing: no state write, no navigation and no
        // event.
        if (view.getPaperLessChoice() == null) {
            return;
        }

        options.setOptionalFlag(view.getPaperLessChoice());
        store.setApplyState(options);

        host.getCachedView().navigate(PluginSection.APPLY, new CreditTermsPresenter(host));


        host.getMetricsTracker().event("apply", "options", "tap continue").
                setApplicationAlias(ApplyController.paymentMethodName(options)).
                send();
    }

}
