/*
 * Runs the contact-information edit screen. createView swaps in a fresh ContactInfoView bound to
 * the profile model and sets the toolbar title. onSave disables saving and runs submit on the
 * session's executor; submit sends the model as an edit-profile request and posts handleResponse
 * to the main thread. Cancel restarts the profile flow.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class ProfileContactPresenter implements ScreenFactory<ContactInfoView>, ActionCallback {

    public SypiSdk session;
    public WeakReference<ContactInfoView> viewRef = new WeakReference<>(null);
    public ApplicantProfile contactModel;

   public ProfileContactPresenter (SypiSdk session, ApplicantProfile contactModel){
        this.session = session;
        this.contactModel = contactModel;
    }
    @Override
    public ContactInfoView createView(Context context) {
        ContactInfoView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        // A missing model is replaced with an empty profile, so binding and submitting always have
        // one.
        if(contactModel == null){
            contactModel = new ApplicantProfile();
        }
        ContactInfoView contactInfoView = new ContactInfoView(context);
        viewRef = new WeakReference<>(contactInfoView);
        ConfigManager config = session.getConfigManager();
        PluginViewController cachedView = session.getCachedView();
        // The title goes on the cached view's shared toolbar, not on the contact view.
        Toolbar toolbar = cachedView.getToolbarHelper().getToolbar();
        config.getContent("profile", "contactInfo", "screenTitle").applyToToolbar(toolbar);
        contactInfoView.setListener(this);
        contactInfoView.bindContactInfo(config, contactModel);
        android.support.v4.media.d_2.k(session, "contact information");
        return contactInfoView;
    }

    public void onCancel() {
        android.support.v4.media.a_2.logEvent(session, "view profile", "contact information", "tap cancel");
        // Cancel leaves by starting the profile flow again rather than popping this screen.
        ProfileViewController.startFlow(session);
    }

    public void onSave() {
        ContactInfoView currentView = viewRef.get();
        // Save is turned off before the request starts, and handleResponse turns it back on only
        // when the response fails.
        currentView.disableSave();
        android.support.v4.media.a_2.logEvent(session, "view profile", "contact information", "tap save");
        session.execute(this::submit);
    }

    @Override
    public void onComplete() {
        android.support.v4.media.a_2.logEvent(session,"view profile","contact information","tap back");
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    public void trackEvent(String eventName) {
        android.support.v4.media.a_2.logEvent(session, "view profile", "contact information" , eventName);
    }

    private void submit() {
        // Sends contactModel as it stands when the task runs, on the executor's thread.
        final ServiceRequest request = ProfileRequests.editProfileRequest(contactModel);
        final ApiResponse response = ApiResponse.parse(request);
        MainThread.post(() -> handleResponse(response));
    }

    private void handleResponse(final ApiResponse response) {
        PluginViewController cachedView = session.getCachedView();
        String code = response.getCode();
        String message = response.getMessage();

        // Only "200" counts as success; any other code, including the empty one of a response
        // with no JSON, shows the message and turns save back on.
        switch (code) {
            case "200":
                android.support.v4.media.a_2.logEvent(session, "view profile", "contact information saved successfully", "alert");
                if (viewRef.get() != null) {
                    // Success shows status level 2 with the app's success string; failures show
                    // level 1 with the server message.
                    cachedView.showStatus(2, session.getAppContext().getString(R.string.edit_profile_success_msg));
                    // Save stays off after success, and focus is cleared from the fields.
                    viewRef.get().disableSave();
                    viewRef.get().clearAllFocus();
                }
                break;
            default:
                cachedView.showStatus(1, message);
                if (viewRef.get() != null) {
                    viewRef.get().enableSave();
                }
                break;
        }
    }
}
