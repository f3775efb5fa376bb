/*
 * Presents a details screen whose email-required flag and pre-filled values come from the
 * presenter's own state, which createView reads as left by an earlier updateDetails or
 * applyDetails. applyDetails stores the entered data, passes it to the apply controller and opens
 * the apply screen. The presenter holds only the newest view, and holds it weakly.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

/**
 * Controls interaction between the payfone details view and the data that backs it.
 */
public class PayfoneDetailsPresenter implements ScreenFactory<PayfoneDetailsView>, ToolbarConfigurable {

    public final SypiSdk container;
    /**
     * A weak reference does not keep the view alive, so a discarded view can be collected while
     * the presenter lives on.
     */
    public WeakReference<PayfoneDetailsView> viewRef = new WeakReference<>(null);
    public PreFillData details;
    public boolean emailMissing;

    public PayfoneDetailsPresenter(SypiSdk container) {
        this.container = container;
    }

    @Override
    public PayfoneDetailsView createView(Context context) {
        PayfoneDetailsView view = newView(context);
        PayfoneDetailsView oldView = viewRef.get();
        // The previous view is detached so it no longer calls back into this presenter once the
        // new view takes over.
        if (oldView != null) oldView.setListener(null);

        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bind(container.getConfigManager());
        view.setEmailRequired(emailMissing);
        // details may still be null here if neither updateDetails nor applyDetails has run.
        view.populate(details);

        container.getMetricsTracker().screenView("apply payfone additional details")
                .setApplicationAlias("payfone")
                .setPrs("3")
                .send();

        return view;
    }

    public PayfoneDetailsView newView(Context context) {
        return new PayfoneDetailsView(context);
    }

    public void applyDetails(PreFillData details) {
        this.details = details;
        container.getApplyController().setPreFillData(this.details);
        container.getApplyController().openApplyScreen();
        android.support.v4.media.a_2.logEvent(container, "apply", "payfone eligibility additional details", "tap continue");
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        NavigationActions.addCloseItem(toolbar, this::onMenuItemSelected);
    }

    private boolean onMenuItemSelected(MenuItem item) {
        return NavigationActions.applyAndSubmit(container, true);
    }

    public void updateDetails(PreFillData data) {
        // A new PreFillData is built from data rather than storing the caller's object, and the
        // apply controller receives the same new object.
        this.details = new PreFillData(data);
        container.getApplyController().setPreFillData(this.details);
        // TextUtils.isEmpty treats null and "" alike, so either makes the next created view
        // require an email address.
        emailMissing = TextUtils.isEmpty(this.details.getEmailAddress());
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

}
