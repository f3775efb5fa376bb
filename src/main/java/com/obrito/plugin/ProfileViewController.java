/*
 * Runs the profile screen. createView makes a ProfileView, loads the applicant profile on the host
 * executor and binds it on the main thread; a still-alive view is reused only once a load has
 * succeeded. A tapped section is stored in selectedSection. The matching editor then opens
 * directly when the selection state lists "edit_profile"; otherwise a ProfileVerificationStep
 * starts, and its OTP callbacks lead to delivery and passcode screens. profile and profileLoaded
 * are written on the background thread and read from main-thread code.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

import java.lang.ref.WeakReference;

public class ProfileViewController
    implements ScreenFactory<ProfileView>, ToolbarConfigurable,
               OtpRequestFactory.OtpCallbacks, ScreenFactory.TitleProvider {
    public SypiSdk host;
    /**
     * Holds the config manager, used for the toolbar title and for binding the profile.
     */
    public final ConfigManager tracker;
    public WeakReference<ProfileView> viewRef = new WeakReference<>(null);
    /**
     * Checked for "edit_profile" to decide whether a section tap skips verification.
     */
    public SelectionState settings;
    /**
     * Only loadProfile writes this; createView uses it to decide between reuse and a new load.
     */
    public boolean profileLoaded = false;
    public ApplicantProfile profile;

    /**
     * Must be set by onSectionSelected before openSelectedEditor or an OTP error routes through
     * it.
     */
    public String selectedSection;

    public ProfileViewController(SypiSdk host) {
        this.host = host;
        tracker = host.getConfigManager();
        settings = host.getSelectionState();
    }

    @Override
    public ProfileView createView(Context context) {
        // Reuse needs both a live view and a finished load; otherwise a new view is created and
        // the profile is loaded again.
        ProfileView result = viewRef.get();
        if(result != null && profileLoaded) {
            return result;
        }

        result = new ProfileView(context);
        viewRef = new WeakReference<>(result);
        result.setListener(this);
        scheduleLoadProfile(result);
        android.support.v4.media.d_2.k(host, "view profile");
        return result;
    }

    public final void scheduleLoadProfile(final ProfileView view) {
        // Moves the network call off the calling thread through the host's executor.
        host.execute(new Runnable() {
            @Override public void run() {
                loadProfile(view);
            }
        });
    }

    private void loadProfile(final ProfileView view) {
        // The timer is reset before the request and started again only after a successful load.
        host.getCachedView().resetTimer();
        final ApiResponse response = ApiResponse.parse(ProfileRequests.profileRequest());
        // On an HTTP error the flag is set to false, so the next createView loads again.
        if(response.getStatusCode() >= 400) {
            DialogUtils.showDefaultApiError(response);
            profileLoaded = false;
            return;
        }
        // The reply JSON becomes the profile that the editors and the verification step receive.
        JsonObject json = response.getJson();
        profile = new ApplicantProfile(json);
        host.getCachedView().startTimer();
        // After a successful load the flag is true, so createView returns the loaded view.
        profileLoaded = true;
        // Binding is posted so view changes happen on the main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                bindProfileView(view);
            }
        });
    }

    private void bindProfileView(ProfileView view) {
        view.bindProfile(tracker, profile);
    }

    public final void openSelectedEditor() {
        // Only these three section names open an editor; any other name does nothing.
        switch(selectedSection) {
            case "contact information":
                host.getCachedView().navigateToModel(
                        new ProfileContactPresenter(host, profile));
                break;

            case "address":
                host.getCachedView().navigateToModel(
                        new AddressProfilePresenter(host, profile));
                break;

            case "annual net income":
                host.getCachedView().navigateToModel(
                        new AnnualNetIncomePresenter(host, profile));
                break;

            default:
                break;
        }
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        // The title comes from the "profile"/"home" content rather than from the view.
        actionBar.setTitle(tracker.getContent("profile", "home",
                                       "screenTitle").getValue());
    }

    public void onSectionSelected(String name) {
        selectedSection = name;
        android.support.v4.media.a_2.logEvent(host, "view profile", name, "tap edit/view");
        // The "edit_profile" item skips verification; without it, an OTP verification runs first.
        if(settings.getItems().contains("edit_profile")) {
            openSelectedEditor();
        } else {
            createVerificationStep(name).startVerification();
        }
    }

    public ProfileVerificationStep createVerificationStep(String name) {
        // Each step gets a new DigitalCardPreferences along with the section name and the loaded
        // profile.
        return new ProfileVerificationStep(host, new DigitalCardPreferences(),
                                           name, profile, this);
    }

    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods phoneAndOptions) {
        // The profile flow always uses VIEW_EDIT_PROFILE and does not use sections.
        OtpRequestFactory.OtpFlow flow = OtpRequestFactory.OtpFlow.VIEW_EDIT_PROFILE;
        DeliveryMethodPresenter deliveryScreenData
            = new DeliveryMethodPresenter(this,
                                          host,
                                          phoneAndOptions,
                                          flow);
        host.getCachedView().navigateToModel(deliveryScreenData);
    }

    @Override
    public void onDismiss() {
        host.getCachedView().goBack();
    }

    @Override
    public void onRequestError(ApiResponse response) {
        // An "account" action, matched ignoring case, shows a contact alert with no dismiss tag;
        // any other error still opens the selected editor.
        if(response.getAction().equalsIgnoreCase("account")) {
            DialogUtils.showContactAlert(host.getMetricsTracker(),
                                         "view profile",
                                         response.getCustomerServicePhone(),
                                         response.getMessage(),
                                         null);
        } else {
            openSelectedEditor();
        }
    }

    public PasscodePresenter createPasscodePresenter(
            OtpPhoneAndDeliveryMethods phoneAndOptions,
            boolean canReturnToDeliveryScreen) {
        OtpRequestFactory.OtpFlow flow = OtpRequestFactory.OtpFlow.VIEW_EDIT_PROFILE;
        return new PasscodePresenter(this,
                                     host,
                                     phoneAndOptions,
                                     canReturnToDeliveryScreen,
                                     flow);
    }

    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods phoneAndOptions,
                               boolean canReturnToDeliveryScreen) {
        PasscodePresenter screen
                = createPasscodePresenter(phoneAndOptions,
                                          canReturnToDeliveryScreen);
        host.getCachedView().navigateToModel(screen);
    }

    @Override
    public String getTitle() { return "qe"; }

    @Override
    public final String getTitle2() {
        return callbacks.StepUtils.getTitle2(this);
    }

    @Override
    public final boolean isHandledByHost(ApiResponse response) {
        return callbacks.StepUtils.isHandledByHost(this, response);
    }

    @Override
    public boolean isPersistent() { return true; }

    @Override
    public String getScreenName() { return ""; }

    public static void startFlow(SypiSdk manager) {
        // Pops back to the current screen's tag "j7", then pushes a new controller built from the
        // same manager.
        PluginViewController viewController = manager.getCachedView();
        PluginSection currentScreen = viewController.getCurrentPage();
        viewController
                .navigateTo(new OperationList.OperationListBuilder()
                        .popToTag(currentScreen, "j7")
                        .toViewControl(currentScreen,
                                       new ProfileViewController(manager))
                        .build());
    }

}
