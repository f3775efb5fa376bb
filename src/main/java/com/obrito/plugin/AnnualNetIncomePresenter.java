/*
 * Drives the edit-profile screen for annual net income. createView builds a fresh IncomeInputView,
 * sets the shared toolbar title, registers this object as the view's listener and binds the view
 * to the config and profile model. A save tap disables the save button and passes
 * postProfileUpdate to flowHost.execute. That method builds and parses the edit-profile request,
 * then posts handleResponse to the main thread, which shows a success or error status through the
 * cached view. The view is held only weakly, so some later view updates first check that it still
 * exists.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * Edit profile, annual net income screen callbacks
 */
public class AnnualNetIncomePresenter implements ScreenFactory<IncomeInputView>, ActionCallback {
    public ApplicantProfile profileModel;
    public SypiSdk flowHost;
    /**
     * Starts empty so the first createView finds no previous view; it is replaced on every
     * createView, and the view can be collected once nothing else holds it.
     */
    public WeakReference<IncomeInputView> viewRef = new WeakReference<>(null);


    public AnnualNetIncomePresenter(SypiSdk flowHost, ApplicantProfile profileModel) {
        this.flowHost = flowHost;
        this.profileModel = profileModel;
    }

    @Override
    public IncomeInputView createView(Context context) {
        IncomeInputView currentView = viewRef.get();
        // Detaches this presenter from the previous view so that screen can no longer call back
        // into it after a new one is built.
        if(currentView != null) currentView.setListener(null);

        IncomeInputView nextView = new IncomeInputView(context);
        viewRef = new WeakReference<>(nextView);

        ConfigManager config = flowHost.getConfigManager();
        Toolbar nativeToolbar = flowHost.getCachedView().getToolbarHelper().getToolbar();
        // The title comes from the profile/income/screenTitle content and is applied to the host's
        // cached toolbar, not to the new view.
        config.getContent("profile", "income", "screenTitle").applyToToolbar(nativeToolbar);
        nextView.setListener(this);
        nextView.bind(config, profileModel);

        android.support.v4.media.d_2.k(flowHost, "annual net income");
        return nextView;
    }

    @Override
    public void onComplete() {
        android.support.v4.media.a_2.logEvent(flowHost, "view profile", "annual net income", "tap back");
    }

    public void onCancelClick() {
        android.support.v4.media.a_2.logEvent(flowHost, "view profile", "annual net income", "tap cancel");
        ProfileViewController.startFlow(flowHost);
    }

    public void onSaveClick() {
        viewRef.get().disableSave();
        android.support.v4.media.a_2.logEvent(flowHost, "view profile", "annual net income", "tap save");

        flowHost.execute(() -> postProfileUpdate());
    }


    public void onAnnualNetIncomeClick() {
        android.support.v4.media.a_2.logEvent(flowHost, "view profile", "annual net income", "tap annual net income");
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    private void postProfileUpdate() {
        ServiceRequest request = ProfileRequests.editProfileRequest(profileModel);
        ApiResponse response = ApiResponse.parse(request);
        // Delivering the response through MainThread.post keeps handleResponse, which touches
        // views, on the main thread.
        MainThread.post(() -> handleResponse(response));
    }

    private void handleResponse(ApiResponse response) {
        int statusCode = response.getStatusCode();
        // Any 2xx status counts as success, e.g. 200 or 204; 199, 300 and anything above take the
        // error branch.
        if (statusCode >= 200 && statusCode < 300) {
            showSaveSuccess();
        } else {
            // The server message is used when present, otherwise this fixed fallback text is
            // shown.
            String message = response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again.");
            flowHost.getCachedView().showStatus(1, message);
            // The view may have been collected while the request ran, so only a live view gets its
            // save button re-enabled for a retry.
            if (viewRef.get() != null)
                viewRef.get().enableSave();
        }
    }

    public final void showSaveSuccess() {
        IncomeInputView currentView = viewRef.get();
        // When the view is gone nothing is shown, so a save that finishes after the screen is
        // released produces no status message.
        if(currentView == null) return;

        Context context = flowHost.getAppContext();
        String msg = context.getString(R.string.edit_profile_success_msg);
        android.support.v4.media.a_2.logEvent(flowHost, "view profile", "annual net income saved successfully", "alert");
        flowHost.getCachedView().showStatus(2, msg);
        // Save stays disabled after success, unlike the error path, which re-enables it.
        currentView.disableSave();
        currentView.clearInputFocus();
    }
}
