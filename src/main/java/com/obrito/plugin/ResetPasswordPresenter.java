/*
 * Builds a password-reset screen showing a user id, an email and the model's choices, and moves to
 * the new-password step when the user continues. setCredentials stores the values that createView
 * binds, so it has to run before createView for them to appear. The toolbar drops its navigation
 * icon and shows the reset password title from config.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ResetPasswordPresenter implements ScreenFactory<PasswordResetTransferredView>, ToolbarConfigurable {
    public final PasswordResetController model;
    public final SypiSdk host;
    public String userId;
    public String email;
    public WeakReference<PasswordResetTransferredView> viewRef = new WeakReference<>(null);

    public ResetPasswordPresenter(SypiSdk host, PasswordResetController model) {
        this.model = model;
        this.host = host;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public PasswordResetTransferredView createView(Context context) {
        PasswordResetTransferredView passwordView = new PasswordResetTransferredView(context);

        PasswordResetTransferredView prev = viewRef.get();
        if (prev != null) {
            prev.setListener(null);
        }
        // Only the newest view is kept, and the previous one loses its listener first so it cannot
        // call back.
        viewRef = new WeakReference<>(passwordView);

        passwordView.setListener(this);
        passwordView.bind(this.host.getConfigManager(), this.userId, this.email, this.model.getChoices());
        return passwordView;
    }

    public void setCredentials(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public void onContinue() {
        android.support.v4.media.a_2.logEvent(host, "reset password", "reset password account transfer", "tap continue");
        // After logging the tap, control passes to PasswordResetController for the new-password
        // step.
        this.model.showNewPasswordStep();
    }

    @Override
    public void configureToolbar(ActionBarController actionBarController) {
        // Passing null removes the navigation icon from the toolbar.
        actionBarController.setNavigationIcon((Drawable) null);

        ConfigManager strings = host.getConfigManager();
        strings.getContent("resetPassword", "header", "screenTitle").applyToToolbar(actionBarController.getToolbar());
    }
}
