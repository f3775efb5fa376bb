/*
 * Builds the feedback thank-you screen and handles leaving it. Each createView makes a new view,
 * unhooks the listener of the previous one and keeps the new view only through a weak reference,
 * so the presenter does not keep it alive. Going back pops to the root of the account section and
 * logs a tap event. The toolbar loses its navigation icon and takes its title from the appFeedback
 * form content.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class FeedbackPresenter2 implements ScreenFactory<View>, ToolbarConfigurable, LookupFlow {

    public final SypiSdk host;

    public WeakReference<FeedbackSuccessView> feedbackViewRef = new WeakReference<>(null);

    public FeedbackPresenter2(SypiSdk mgr) {
        host = mgr;
    }

    @Override
    public View createView(final Context context) {
        // The old view is unhooked so callbacks from a discarded screen no longer reach this
        // presenter.
        final FeedbackSuccessView old = feedbackViewRef.get();

        final FeedbackSuccessView view = new FeedbackSuccessView(context);
        if (old != null) {
            old.setListener(null);
        }

        feedbackViewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTheme(host.getConfigManager());


        android.support.v4.media.d_2.k(host, "feedback thank you");

        return view;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    @Override
    public void onBack() {
        navigateToAccount();
    }

    public void navigateToAccount() {
        new OperationList.OperationListBuilder().popToRoot(PluginSection.ACCOUNT).execute(host);
        android.support.v4.media.a_2.logEvent(host, "feedback", "back to my account", "tap");
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        final ConfigManager config = host.getConfigManager();
        actionBarController.setNavigationIcon((Drawable) null);
        final Toolbar toolbar = actionBarController.getToolbar();

        config.getContent("appFeedback", "form", "title").applyToToolbar(toolbar);

    }

}
