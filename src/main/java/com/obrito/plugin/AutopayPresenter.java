/*
 * Builds the autopay review screen for one enrollment and reacts to the accept and decline
 * callbacks it sends back. createView detaches any earlier view and makes a new one through the
 * overridable createReviewView. It then styles it from the config, gives it the account and
 * registers this presenter as its listener. Accepting reads four exit-prompt strings from config
 * and hands them to the inherited showExitAlert, while the toolbar title also comes from config.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPayEnrollment;

import java.lang.ref.WeakReference;

public class AutopayPresenter extends AutopayExitHandler implements ScreenFactory<AutoPayReviewView>, ToolbarConfigurable {

    public WeakReference<AutoPayReviewView> viewRef = new WeakReference<>(null);

    public AutopayPresenter(SypiSdk context, AutoPayEnrollment account) {
        super(context, account);
    }

    @Override
    public AutoPayReviewView createView(Context viewContext) {
        // Only a weak reference is kept, so the old view may already be gone; if it still exists
        // its listener is cleared so it can no longer call back into this presenter.
        AutoPayReviewView oldView = viewRef.get();

        if (oldView != null) {
            oldView.setListener(null);
        }

        AutoPayReviewView view = createReviewView(viewContext);

        viewRef = new WeakReference<>(view);

        // Styles and enrollment data are set before setListener, so the view is filled before this
        // presenter starts receiving its callbacks.
        view.applyStyles(context.getConfigManager());
        view.setAutoPay(account);
        view.setListener(this);

        // track screen view
        android.support.v4.media.d_2.k(context, "review autopay");
        return view;
    }

    @Override
    public void onEnrollAccepted() {

        // load config
        ConfigManager config = context.getConfigManager();

        // build title, message, and button text
        String title = config.getContent("autopay", "enrollment", "exitPromptTitle").getValue();
        String message = config.getContent("autopay", "enrollment", "exitPromptMessage").getValue();
        String exitFlow = config.getContent("autopay", "enrollment", "exitPromptExitButton").getValue();
        String continueReview = config.getContent("autopay", "enrollment", "exitPromptCancelButton").getValue();

        showExitAlert(title, message, exitFlow, continueReview);
    }

    @Override
    public void onEnrollDeclined() {
        // track reject action
        android.support.v4.media.a_2.logEvent(context, "autopay", "setup autopay", "tap");
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        controller.setTitle(context.getConfigManager().getContent("autopay", "review", "screenTitle").getValue());
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Overridable factory, so a subclass can supply a different review view while createView keeps
     * the same wiring.
     */
    public AutoPayReviewView createReviewView(Context viewContext) {
        return new AutoPayReviewView(viewContext);
    }
}
