/*
 * Shows the payment failure screen and handles its buttons. createView swaps in a new
 * PaymentErrorView, styles it, and records a screen view whose action is the configured
 * internal-server-error message. The phone tap dials, and the primary button returns to the root
 * of the account section.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class PaymentFailurePresenter implements ScreenFactory<PaymentErrorView>, ToolbarConfigurable, PaymentErrorView.PhoneClickListener {

    public WeakReference<PaymentErrorView> viewRef = new WeakReference<>(null);
    public SypiSdk session;
    public MetricsTracker analytics;
    public ConfigManager content;

    public PaymentFailurePresenter(SypiSdk session) {
        this.session = session;
        this.content = session.getConfigManager();
        this.analytics = session.getMetricsTracker();
    }

    @Override
    public PaymentErrorView createView(Context context) {
        PaymentErrorView oldView = viewRef.get();
        if(oldView != null){
            oldView.setListener(null);
        }
        // Built through newView, so a subclass can change which view is created.
        PaymentErrorView view = newView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyStyles(content);
        final String message = content.getContent("payment", "internalServerError", "message").getValue();
        analytics.screenView("payment process failure").setSypiAction(message).send();
        return view;
    }

    public PaymentErrorView newView(Context context) {
        return new PaymentErrorView(context);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onPhoneClick(String label) {
        // The label is both the number that is dialed and part of the event label: "X" is logged
        // as "tap call X".
        String phone = label;
        String labelName = String.format("tap call %s", label);
        analytics.event("payments", "payment process failure customer service", labelName).send();
        ExternalLinks.dialPhone(phone);
    }

    @Override
    public void onPrimaryClick(View button) {
        analytics.event("payments","payment process failure","tap done").send();
        // Pops back to the account section's root instead of returning to the payment form.
        session.getCachedView().navigateTo(new OperationList.OperationListBuilder().popToRoot(PluginSection.ACCOUNT).build());
    }

    @Override
    public void onSecondaryClick(View button) {

    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        // Removes the navigation icon, so leaving goes through the primary button.
        controller.setNavigationIcon((Drawable) null);
    }
}
