package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Shows the login settings
 */
public class LoginSettingsScreen implements ScreenFactory<View> {

    public final SypiSdk host;
    public WeakReference<LoginSettingsView> view = new WeakReference<>(null);

    public LoginSettingsScreen(SypiSdk host) {
        this.host = host;
    }

    /**
     * Each call builds a new view, and only a weak reference to it is kept so this screen does not
     * hold it alive.
     */
    @Override
    public View createView(Context context) {
        LoginSettingsView loginSettings = new LoginSettingsView(context);

        LoginSettingsView old = view.get();
        if(old != null) {
            // The previous view is left with this listener attached, so it can still deliver
            // toggles here.
            old.setListener(this);
        }

        view = new WeakReference<>(loginSettings);

        loginSettings.setListener(this);
        ConfigManager conf = host.getConfigManager();
        loginSettings.bind(conf);
        host.getCachedView()
                .getToolbarHelper()
                .setTitle(conf.getContent("more","loginSettings","screenTitle").getValue());
        android.support.v4.media.d_2.k(host, "login settings");
        return loginSettings;
    }

    /**
     * Called when a login setting switch is toggled by the user
     * @param isEnabled An indicator showing if the setting is enabled
     * @param label The label of the switch which can be used for tracking purposes
     */
    public void onLoginSettingToggled(boolean isEnabled, String label) {
        PersistentLogin.setPersistentLogin(isEnabled);

        host.getMetricsTracker()
                .event("login settings",label.toLowerCase(), isEnabled ? "tap enable" : "tap disabled")
                .send();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
