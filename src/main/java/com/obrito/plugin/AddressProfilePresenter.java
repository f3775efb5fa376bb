/*
 * Drives the profile address screen. createView builds a ProfileAddressView, binds it to the
 * shared ConfigManager and the ApplicantProfile, and registers this presenter as its listener.
 * Save disables the button and runs the edit-profile request through host.execute. The parsed
 * response is then handed back with MainThread.run to handleResponse, which updates the status bar
 * and the Save button. Only the newest view is held, through a weak reference that each createView
 * replaces. Back, save and cancel taps are each logged with the "view profile" and "address"
 * labels.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class AddressProfilePresenter implements ScreenFactory<ProfileAddressView>, ActionCallback {
    public SypiSdk host;
    public ApplicantProfile config;
    /**
     * Starts empty, so viewRef.get() returns null until the first createView. It is held weakly so
     * the presenter does not keep a discarded view alive.
     */
    public WeakReference<ProfileAddressView> viewRef = new WeakReference<>(null);

    public AddressProfilePresenter(SypiSdk pluginManager, ApplicantProfile config) {
        this.host = pluginManager;
        this.config = config;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public ProfileAddressView createView(Context context) {
        // Detaches the listener from the view made by an earlier createView, so a stale view can
        // no longer call back into this presenter.
        ProfileAddressView prev = viewRef.get();
        if (prev != null) {
            prev.setListener(null);
        }
        ProfileAddressView addressView = new ProfileAddressView(context);
        viewRef = new WeakReference<>(addressView);

        ConfigManager strings = host.getConfigManager();
        final Toolbar toolbar = host.getCachedView().getToolbarHelper().getToolbar();
        // The title comes from the "profile"/"address"/"screenTitle" content entry and is applied
        // to the host's shared toolbar.
        strings.getContent("profile", "address", "screenTitle").applyToToolbar(toolbar);

        addressView.setListener(this);
        addressView.bind(strings, config);
        android.support.v4.media.d_2.k(host, "address");

        return addressView;
    }

    @Override
    public void onComplete() {
        android.support.v4.media.a_2.logEvent(host, "view profile", "address", "tap back");
    }

    public void trackEvent(String event) {
        android.support.v4.media.a_2.logEvent(host, "view profile", "address", event);
    }

    /**
     * resendZipCode is passed unchanged to handleResponse, where a successful save with it set
     * clears the stored zip fingerprint. Save stays disabled until the response arrives.
     */
    public void save(final boolean resendZipCode) {
        ExternalLinks.hideKeyboard();

        viewRef.get().disableSave();

        android.support.v4.media.a_2.logEvent(host, "view profile", "address", "tap save");
        // The request is built and parsed inside host.execute. Only handleResponse is posted back
        // with MainThread.run, because it touches views.
        host.execute(new Runnable() {
            @Override
            public void run() {
                requestAddress(resendZipCode);
            }
        });
    }

    public void cancel() {
        android.support.v4.media.a_2.logEvent(host, "view profile", "address", "tap cancel");
        ProfileViewController.startFlow(host);
    }

    private void requestAddress(boolean sendZipCode) {
        ServiceRequest request = ProfileRequests.editProfileRequest(this.config);
        ApiResponse response = ApiResponse.parse(request);
        MainThread.run(() -> handleResponse(response, sendZipCode));
    }

    /**
     * Any code other than "200", including the empty code of a response with no JSON body, shows
     * the server message (or the generic one) and re-enables Save so the user can retry.
     */
    private void handleResponse(ApiResponse apiResponse, boolean sendZipCode) {
        String code = apiResponse.getCode();
        String message = apiResponse.getMessage();
        switch(code) {
            case "200":
                android.support.v4.media.a_2.logEvent(host, "view profile", "address saved successfully", "alert");
                if (sendZipCode) {
                    new DigitalCardPreferences().clearZipFingerprint();
                }

                // The weak reference may be empty by the time the response arrives, so every view
                // step is guarded. The fingerprint clear above runs either way.
                if (viewRef.get() != null) {
                    host.getCachedView().showStatus(2, host.getAppContext().getString(R.string.edit_profile_success_msg));
                    viewRef.get().disableSave();
                    viewRef.get().clearAllFocus();
                }
                break;
            default:
                host.getCachedView().showStatus(1, message);
                if (viewRef.get() != null) {
                    viewRef.get().enableSave();
                }
                break;
        }
    }
}
