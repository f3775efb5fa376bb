/*
 * Runs the create-profile screen of registration. createView builds a CreateProfileView, moves
 * over any data typed into the previous view, and registers for DialogBus events.
 * submitRegistration encrypts username, password and email and builds the request. It hands the
 * request to ShopperSdk.execute, and the parsed ApiResponse comes back through MainThread.post to
 * handleProfileResult. A result with a user id navigates to login and records a success screen
 * view. Some failure paths end in a dialog whose dismissal, or a confirmed cancel, calls
 * RegistrationFlow.startLogin. The presenter holds its view only through a WeakReference, so later
 * steps check whether the view still exists.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class RegistrationPresenter implements ScreenFactory<CreateProfileView>, DialogBus.DialogListener, ToolbarConfigurable {
    public final SypiSdk session;
    public final RegistrationFlow config;
    public final SecureIdStore encryptor;
    /**
     * Starts with an empty reference, so viewRef.get() returns null until createView has run.
     */
    public WeakReference<CreateProfileView> viewRef = new WeakReference<>(null);
    public ApprovalInfo application;

    public RegistrationPresenter(SypiSdk session) {
        this.session = session;
        this.config = session.getRegistrationFlow();
        this.encryptor = session.getSecureIdStore();
    }

    @Override
    public CreateProfileView createView(Context context) {
        CreateProfileView oldView = viewRef.get();
        CreateProfileView.ProfileData data = null;
        // When an earlier view still exists, its typed data is copied to the new view and its
        // listener is cleared, so only the new view calls back.
        if (oldView != null) {
            data = oldView.getProfileData();
            oldView.setListener(null);
        }

        CreateProfileView view = new CreateProfileView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyLocalization(session.getConfigManager(), config.getTags());
        view.setProfileData(data);
        // The approval info is applied only here. setApplication must therefore be called before
        // createView for the product fields to be filled.
        if (application != null) {
            populateView(view, application);
        }

        // This registers on every createView call, so onEvent can receive the contact-alert
        // dismissal.
        DialogBus.register(this);

        return view;
    }

    public void setApplication(ApprovalInfo info) {
        application = info;
    }

    public void trackConsent() {
        ExternalLinks.openUrl(session.getConfigManager().getBusinessRules().getLink("regist_consent_ecom"));
        android.support.v4.media.a_2.logEvent(session, "register", "consent to electronic communication", "tap");
    }

    /**
     * The submit is logged before the view check, so a missing view still records the tap before
     * throwing IllegalStateException.
     */
    public void submitRegistration() {
        trackSubmit();
        final CreateProfileView view = viewRef.get();
        if (view == null) {
            throw new IllegalStateException();
        }
        ExternalLinks.hideKeyboardOrView(view);

        ServiceRequest request;
        CreateProfileView.ProfileData data = view.getProfileData();
        // If encryption or request building fails, the error is logged, the generic failure dialog
        // is shown and nothing is sent.
        try {
            request = EligibilityRequests.newCreateAccountRequest(
                    encryptor.encrypt(data.getUsername()),
                    encryptor.encrypt(data.getPassword()),
                    encryptor.encrypt(data.getEmail()));
        } catch (Exception ex) {
            Logger.logException(ex);
            DialogUtils.showFailure(session.getMetricsTracker(), "create profile");
            return;
        }

        // resetTimer here and startTimer in handleProfileResult mark the start and end of the
        // network call.
        session.getCachedView().resetTimer();
        createProfileAsync(request);
    }

    public void trackSubmit() {
        // Track submit tap
        if (config.isExpedited()) {
            android.support.v4.media.a_2.logEvent(session, "register expedited", "submit registration", "tap register");
        } else {
            android.support.v4.media.a_2.logEvent(session, "register", "submit registration", "tap");
        }
    }

    /**
     * The dimension becomes "successful registration", or "successful registration with expedited
     * registration" in the expedited flow.
     */
    public void showSuccess() {
        String paymentCategory = "4";
        String dimension = "successful registration";
        if (config.isExpedited()) {
            dimension += " with expedited registration";
        }
        session.getMetricsTracker().screenView(dimension)
                .setPaymentCategory(paymentCategory)
                .send();
    }

    public void populateView(CreateProfileView view, ApprovalInfo info) {
        view.setProductLast4(session.getSessionManager().getLast4());

        // The session's last four digits are the fallback. If the temp pass is null or shorter
        // than four characters, the exception is swallowed and that fallback stays. For a temp
        // pass "AB123456", the label becomes "**** 3456".
        try {
            String temp = info.getTempPass().getValue();
            String last4 = temp.substring(temp.length() - 4, temp.length());
            view.setProductLast4("**** " + last4);
        } catch (Exception ex) {
            // ignored
        }

        JsonConfigReader rules = session.getConfigManager().getBusinessRules();
        // Only PLCC and DC get a configured product name. Any other kind leaves the product name
        // unchanged.
        switch (info.getProductKind()) {
            case PLCC:
                view.setProductName(rules.getString("constants", "plccProductName"));
                break;

            case DC:
                view.setProductName(rules.getString("constants", "dcProductName"));
                break;

            default:
                break;
        }
    }

    public void showCancelDialog() {
        // The message is read now. The dialog itself is built later, when the provider is called
        // with a context.
        String message = session.getConfigManager().getContent("userRegistration", "profile", "cancelAlertMessage").getValue();
        DialogUtils.postDialogProvider(context -> RegistrationPresenter.this.buildCancelDialog(message, context));
    }

    public void trackCancel() {
        if (config.isExpedited()) {
            android.support.v4.media.a_2.logEvent(session, "register expedited", "submit registration", "tap cancel");
        } else {
            android.support.v4.media.a_2.logEvent(session, "register", "register navigation", "tap cancel");
        }
    }

    private Dialog buildCancelDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the positive button logs the cancel and returns to login. The negative button, or
        // dismissing the cancelable dialog, just closes it.
        builder.setCancelable(true)
                .setMessage(message)
                .setPositiveButton(R.string.sypi_ok, (dialog, id) -> onCancelConfirmed(dialog, id))
                .setNegativeButton(R.string.sypi_cancel, (dialog, id) -> dialog.dismiss());

        return builder.create();
    }

    /**
     * Static form of the positive-button action; it behaves the same as the OK button.
     */
    public static void handleCancelConfirmed(RegistrationPresenter presenter, DialogInterface dialog, int id) {
        presenter.onCancelConfirmed(dialog, id);
    }

    public static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The dialog and button id are not used. AlertDialog closes itself after a button click.
     */
    private void onCancelConfirmed(DialogInterface dialog, int id) {
        trackCancel();
        config.startLogin();
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        ConfigManager config = session.getConfigManager();
        String title = config.getContent("userRegistration", "header", "screenTitle").getValue();
        actionBar.setNavigationIcon(null);
        actionBar.setTitle(title);
    }

    /**
     * ApiResponse.parse runs inside the task given to ShopperSdk.execute. Its result reaches
     * handleProfileResult only through MainThread.post.
     */
    public final void createProfileAsync(final ServiceRequest request) {
        ShopperSdk.execute(() -> sendProfileRequest(request));
    }

    private void sendProfileRequest(ServiceRequest request) {
        final ApiResponse response = ApiResponse.parse(request);
        MainThread.post(() -> handleResponse(response));
    }

    private void handleResponse(ApiResponse result) {
        handleProfileResult(result);
    }

    /**
     * If the view is gone, nothing happens: no timer, no dialog and no navigation. Code "300" with
     * a user id logs in. "300" without one shows a contact alert tagged "reg_create_dismiss" if a
     * phone number is present, and otherwise shows nothing. "400" shows the server message. Any
     * other code, and any exception thrown here, shows the generic failure. A null code makes the
     * String switch throw, which the catch handles the same way.
     */
    public final void handleProfileResult(ApiResponse response) {
        CreateProfileView view = viewRef.get();
        if (view == null) {
            return;
        }

        session.getCachedView().startTimer();
        try {
            switch (response.getCode()) {
                case "300": {
                    String userId = JsonUtils.getStringOrEmpty(response.getJson(), "user_id");
                    if (!TextUtils.isEmpty(userId)) {
                        loginAndFinish(userId);
                    } else if (!TextUtils.isEmpty(response.getCustomerServicePhone())) {
                        DialogUtils.showContactAlert(session.getMetricsTracker(), "create profile", response.getCustomerServicePhone(), response.getMessage(), "reg_create_dismiss");
                    }
                    break;
                }

                case "400": {
                    DialogUtils.showMessageAlert(session.getMetricsTracker(), "create profile", response.getMessage());
                    break;
                }

                default:
                    DialogUtils.showFailure(session.getMetricsTracker(), "create profile");
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
            DialogUtils.showFailure(session.getMetricsTracker(), "create profile");
        }
    }

    /**
     * Navigation to login happens before the success screen view is logged.
     */
    public final void loginAndFinish(String userId) {
        RegisterViewFactory extras = new RegisterViewFactory(session, userId);

        session.getCachedView().navigate(PluginSection.LOGIN, extras);
        showSuccess();
    }

    @Override
    public void onEvent(Object whichDone, Object[] extraInfo) {
        // Matches the tag given to showContactAlert, so dismissing that alert returns to login.
        // Other events are ignored.
        if (whichDone != null && whichDone.equals("reg_create_dismiss")) {
            config.startLogin();
        }
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
