/*
 * Creates the registration result screen, sets its toolbar title from config, and handles its
 * register action. createView removes the listener from the previously cached view before building
 * a new one, so only the newest view calls back into this factory. onRegisterClick logs a register
 * event, passes source to the registration flow, and then starts login.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class RegisterViewFactory implements ScreenFactory<RegistrationResultView>, ToolbarConfigurable {

    public final SypiSdk session;
    /**
     * Weak, so holding the factory does not keep the last view alive. get() can return null once
     * that view is collected.
     */
    public WeakReference<RegistrationResultView> cachedView = new WeakReference<>(null);
    public String source = "";

    public RegisterViewFactory(SypiSdk session, String source) {
        this.session = session;
        this.source = source;
    }

    @Override
    public RegistrationResultView createView(Context context) {
        RegistrationResultView registrationResultView = cachedView.get();
        if (registrationResultView != null) {
            // Removes the old view's listener so a stale screen can no longer trigger
            // onRegisterClick.
            registrationResultView.setListener(null);
        }

        final RegistrationResultView registerFlowView = createRegistrationView(context);
        registerFlowView.setListener(this);
        registerFlowView.bindText(session.getConfigManager());
        cachedView = new WeakReference<>(registerFlowView);

        return registerFlowView;
    }

    public RegistrationResultView createRegistrationView(Context context) {
        return new RegistrationResultView(context);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        String title = session.getConfigManager().getContent("userRegistration",
                "header", "screenTitle").getValue();
        // Clears any subtitle, so the toolbar shows only the configured title.
        controller.setSubtitle(null);
        controller.setTitle(title);
    }

    public void onRegisterClick() {
        trackRegisterTap();
        // Sets source as the pending text before startLogin, so it is in place when login begins.
        session.getRegistrationFlow().setPendingText(source);
        session.getRegistrationFlow().startLogin();
    }

    public final void trackRegisterTap() {
        String event = "register";
        // The event becomes register expedited when the flow reports expedited. Otherwise it stays
        // register.
        if (session.getRegistrationFlow().isExpedited()) {
            event = "register expedited";
        }

        android.support.v4.media.a_2.logEvent(session,
                event,
                "return to login", "tap");
    }


}
