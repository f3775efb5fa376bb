/*
 * Drives the review screen for changing an existing autopay enrollment. createView builds a review
 * container, themes it, binds the enrollment, registers this presenter as its listener and logs a
 * screen event. onEnrollAccepted raises the exit alert from AutopayExitHandler using texts in the
 * autopay/modification section of the config manager, and onEnrollDeclined only logs a tap event.
 * createPaymentOptions hands off to a setup presenter whose completion view shows the modification
 * header. listenerRef tracks only the newest view, so building a new screen detaches the previous
 * one.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.AutoPayEnrollment;

import java.lang.ref.WeakReference;

/** review step for modifying autopay */
public class AutopayModifyPresenter extends AutopayExitHandler implements ScreenFactory<AutoPayReviewContainer>, ToolbarConfigurable {

    /**
     * Weak, so the presenter does not keep a discarded view alive; it starts empty, so the first
     * createView has nothing to detach.
     */
    public WeakReference<AutoPayReviewContainer> listenerRef = new WeakReference<>(null);

    public AutopayModifyPresenter(SypiSdk context, AutoPayEnrollment account) {
        super(context, account);
    }

    @Override
    public AutoPayReviewContainer createView(Context context) {
        // Clearing the old view's listener stops a replaced screen from still calling back into
        // this presenter.
        AutoPayReviewContainer oldView = listenerRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        // Building through createView2 lets an override supply a different container while the
        // theming, binding and listener steps below stay the same.
        AutoPayReviewContainer view = createView2(context);
        listenerRef = new WeakReference<>(view);

        view.applyStyles(this.context.getConfigManager());
        view.bindAutoPay(account);
        view.setListener(this);

        android.support.v4.media.d_2.k(this.context, "review autopay");

        return view;
    }

    public AutoPayReviewContainer createView2(Context context) {
        return new AutoPayReviewContainer(context);
    }

    @Override
    public void onEnrollAccepted() {
        ConfigManager theme = this.context.getConfigManager();
        // All four alert strings come from the autopay/modification content section.
        showExitAlert(
                theme.getContent("autopay", "modification", "exitPromptTitle").getValue(),
                theme.getContent("autopay", "modification", "exitPromptMessage").getValue(),
                theme.getContent("autopay", "modification", "exitPromptExitButton").getValue(),
                theme.getContent("autopay", "modification", "exitPromptCancelButton").getValue());
    }

    @Override
    public void onEnrollDeclined() {
        android.support.v4.media.a_2.logEvent(this.context, "autopay", "confirm modify autopay", "tap");
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        controller.setTitle(this.context.getConfigManager().getContent("autopay", "reviewModification", "screenTitle").getValue());
    }

    @Override
    public AutoPaySetupPresenter createPaymentOptions() {
        // Overrides only buildView, so the rest of the setup flow is inherited and the completion
        // screen uses the modifyHeader, subtitle and submitButton texts.
        return new AutoPaySetupPresenter(context, account, "successfully updated autopay") {
            @Override
            public AutoPayCompleteView buildView(Context context, ConfigManager theme) {
                AutoPayCompleteView completeView = new AutoPayCompleteView(context);
                completeView.applyThemeWithTexts(theme,
                        theme.getContent("autopay", "complete", "modifyHeader"),
                        theme.getContent("autopay", "complete", "subtitle"),
                        theme.getContent("autopay", "complete", "submitButton"));
                return completeView;
            }
        };
    }

    @Override
    public String getTrackingLabel() {
        return "exit autopay modify alert";
    }

    /**
     * Returns false, whereas ContactUsPresenter returns true.
     */
    @Override
    public boolean isPersistent() {
        return false;
    }
}
