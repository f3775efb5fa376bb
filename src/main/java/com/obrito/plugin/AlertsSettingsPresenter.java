/*
 * Drives the alert settings screen: it creates a NotificationSettingsView, fills it from
 * preferences cached in the session manager or fetched from the server, and sends edited
 * preferences back. Network calls run through host.execute, and their results return to the UI
 * through MainThread.post, where the view is looked up again through the weak reference and
 * skipped if it is gone. The cached preferences are the baseline that updateSaveButton compares
 * against, so the save button is enabled only while the view differs from them. The saving flag
 * marks a save request in flight and is exposed through isSaving.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class AlertsSettingsPresenter implements ScreenFactory<View>, ToolbarConfigurable, LookupFlow {

    //region Fields

    public final SypiSdk host;
    /**
     * Holds the last fetched or saved preferences through getListener and setListener; null means
     * nothing has been loaded yet.
     */
    public final SessionManager2 settingsRepository;

    /**
     * Set true in onSave on the UI thread and cleared in saveSettings on the worker thread before
     * the result is posted.
     */
    public boolean saving;
    /**
     * Weak, so a discarded view can be collected; every reader must handle get() returning null,
     * except onSave and updateSaveButton, which assume a live view.
     */
    public WeakReference<NotificationSettingsView> viewRef = new WeakReference<>(null);

    //endregion

    //region Constructor

    public AlertsSettingsPresenter(SypiSdk
                                           app) {
        this.host = app;
        this.settingsRepository = app
                .getSessionManager();
    }

    //endregion

    //region Public Methods

    public NotificationSettingsView instantiateView(Context context) {
        return new NotificationSettingsView(context);
    }

    @Override
    public View createView(Context context) {
        // Each call makes a new view. The previous view's listener is cleared so it can no longer
        // call back into this presenter. The save button state is set by a posted
        // updateSaveButton, which runs later on the UI thread rather than inside this method.
        NotificationSettingsView settingsView = instantiateView(context);

        // Remove callback
        NotificationSettingsView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }

        viewRef = new WeakReference<>(settingsView);
        settingsView.setListener(this);
        settingsView.bind(host.getConfigManager());

        // Load settings
        NotificationPreferences prefs = settingsRepository.getListener();
        // With no cached preferences the view is left unfilled and reload fetches them. Otherwise
        // the cached copy is shown and no request is made.
        if (prefs == null) {
            reload();
        } else {
            settingsView.setAlertSettings(prefs);
        }

        // Set default button state
        settingsView.post(() -> updateSaveButton());
        return settingsView;
    }

    @Override
    public void configureToolbar(ActionBarController toolbar) {
        ConfigManager strings = host.getConfigManager();
        Toolbar title = toolbar.getToolbar();
        strings
                .getContent("more", "alertsSettings", "screenTitle")
                .applyToToolbar(title);
    }

    public void onSave() {
        android.support.v4.media.a_2.logEvent(host, "alerts settings", "save alerts settings", "tap");
        // Not null-checked: onSave expects to be called only while the view is alive.
        NotificationSettingsView view = viewRef.get();

        // Disable the checkboxes while saving
        view
                .setCheckboxClickableState(false);
        // Read on the UI thread before the hand-off, so the worker sends the values shown at the
        // moment of the tap.
        NotificationPreferences prefs = view
                .getAlertSettings();

        view.setSaveLoading(true);
        saving = true;

        // Send to server
        host.execute(() -> saveSettings(prefs));
    }

    @Override
    public boolean isSaving() {
        return saving;
    }

    public void onRefresh() {
        NotificationSettingsView view = viewRef.get();

        android.support.v4.media.a_2.logEvent(host, "alerts settings", "alerts settings refresh", "tap");

        // A refresh without a live view skips the fetch entirely, though the tap is still logged.
        if (view != null) {
            reload();
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void release() {
    }

    /**
     * The cached view's timer is reset before the fetch. Both applySettings and showSaveError
     * start it again, so it restarts on success and on failure.
     */
    public final void reload() {
        host.getCachedView().resetTimer();
        host.execute(() -> fetchSettings());
    }

    public void fetchSettings() {
        ApiResponse response = ApiResponse.parse(AlertRequests.buildGetAlerts(host));
        // The status code is compared as a string, ignoring case. Anything other than "200" takes
        // the error path.
        if (response.getCode().equalsIgnoreCase("200")) {
            final NotificationPreferences prefs = NotificationPreferences.fromJson(response.getJson());
            // Cached before the UI update, so updateSaveButton compares against the freshly
            // fetched values.
            settingsRepository.setListener(prefs);
            MainThread.post(() -> applySettings(prefs));
        } else {
            MainThread.post(() -> showSaveError());
        }
    }

    private void applySettings(final NotificationPreferences prefs) {
        NotificationSettingsView view = viewRef.get();

        if (view != null) {
            view.showContent();
            view.setAlertSettings(prefs);
            // The view now matches the cache exactly, so there is nothing to save.
            view.setBtnSaveEnabled(false);
        }

        // Runs even when the view is gone, so the timer reset in reload is always restarted after
        // a successful fetch.
        host.getCachedView()
                .startTimer();
        android.support.v4.media.d_2.k(host, "alerts settings");
    }

    /**
     * Runs after a failed fetch, not a failed save. It shows the view's error state, restarts the
     * timer and tracks the alert with the title and subtitle joined by one space.
     */
    private void showSaveError() {
        NotificationSettingsView view = viewRef.get();
        if (view != null) {
            view.showError();
        }

        host.getCachedView()
                .startTimer();

        LocalizedText titleComponent = host.getConfigManager()
                .getContent("more", "alertsSettings", "save", "errorTitle");
        String title = titleComponent.getValue();

        LocalizedText subtitleComponent = host.getConfigManager()
                .getContent("more", "alertsSettings", "save", "errorSubtitle");
        String subtitle = subtitleComponent.getValue();

        // Track the error alert
        host.getMetricsTracker()
                .screenView("alerts settings error alert")
                .setSypiAction(title + " " + subtitle)
                .send();
    }

    private void onSaveSuccess(final NotificationPreferences prefs) {
        // Saved values become the new baseline, so the save button stays disabled until the user
        // changes something again.
        settingsRepository.setListener(prefs);
        NotificationSettingsView view = viewRef.get();

        if (view != null) {
            view.setSaveLoading(false);
            view.setBtnSaveEnabled(false);
            view.setCheckboxClickableState(true);
        }

        String title = host.getConfigManager()
                .getContent("more", "alertsSettings", "save", "successTitle").getValue();
        host.getCachedView()
                .showStatus(0, title);

        host.getMetricsTracker()
                .event("alerts settings", "alerts settings saved successfully", "alert")
                .setSypiAction(title)
                .send();
    }

    public void saveSettings(final NotificationPreferences prefs) {
        ApiResponse response = ApiResponse.parse(AlertRequests.buildSetAlerts(host, prefs));

        // Cleared before the outcome is known, so isSaving is false for both the success and the
        // failure paths.
        saving = false;

        if (response.getCode().equalsIgnoreCase("200")) {
            MainThread.post(() -> onSaveSuccess(prefs));
        } else {
            MainThread.post(() -> showSaveFailure());
        }
    }

    private void showSaveFailure() {
        String message = host.getConfigManager()
                .getContent("more", "alertsSettings", "save", "failureSubtitle")
                .getValue();

        DialogUtils.postDialog(message,
                host.getConfigManager()
                        .getContent("more", "alertsSettings", "save", "failureTitle")
                        .getValue());

        android.support.v4.media.d_2.k(host, "alerts settings changes not saved alert");

        // On failure the checkboxes are re-enabled but the cache is not updated, so the edited
        // values remain in the view.
        NotificationSettingsView view = viewRef.get();

        if (view != null) {
            view.setSaveLoading(false);
            view.setBtnSaveEnabled(false);
            view.setCheckboxClickableState(true);
        }
    }

    //endregion

    //region Callbacks

    public void updateSaveButton() {
        NotificationSettingsView view = viewRef.get();
        // Enabled only when the view's preferences differ from the cached ones. The view must be
        // alive here.
        NotificationPreferences alertPrefs = view.getAlertSettings();
        NotificationPreferences prefs = settingsRepository.getListener();

        boolean enabled = !NotificationPreferences.equalPreferences(alertPrefs, prefs);
        view.setBtnSaveEnabled(enabled);
    }

    public void trackToggle(String alertName, boolean toggle) {
        // The toggle's new state picks the event name: true gives "tap enable", false gives "tap
        // disable".
        String eventName = toggle ? "tap enable" : "tap disable";

        android.support.v4.media.a_2.logEvent(host, "alerts settings", alertName, eventName);
    }

    //endregion

}
