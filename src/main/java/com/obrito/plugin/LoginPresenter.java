/*
 * Runs the login screen. createView builds the view and first tries a persistent sign-in;
 * otherwise it fills the saved username, starts the timer, may show the maintenance alert and
 * calls refreshView, which can open the biometric prompt. Password, biometric and persistent
 * sign-in all share one SignInController, and each entry point replaces its router, response
 * handler and auth listener before starting, so the callbacks of the last-started flow are the
 * ones that run. After a password sign-in the response is kept while a biometric opt-in dialog is
 * shown; the user's choice comes back through DialogBus to onEvent, which then routes the kept
 * response.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;

import java.lang.ref.WeakReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class LoginPresenter implements ScreenFactory<View>, DialogBus.DialogListener, ToolbarConfigurable, PluginEventListener {
    public final SypiSdk plugin;
    public final PmDataManager session;
    public final SessionManager2 storage;
    public final SecureIdStore cipher;
    public final SignInController loginFlow;
    public BiometricAuthHelper biometricPrompt;
    /**
     * Weak, so holding the presenter does not keep a discarded view alive; every reader must
     * handle get() returning null.
     */
    public WeakReference<LoginView> viewRef = new WeakReference<>(null);
    /**
     * Sign-in response kept by onLoginAction and routed later by retryPendingAction once the
     * biometric opt-in is answered.
     */
    public ApiResponse pendingAction;
    /**
     * Kept so showMaintenanceAlert can tell whether its dialog is still added and avoid showing a
     * second one.
     */
    public MaintenanceDialogFragment customerServiceFragment;
    /**
     * Menu labels read in createView and matched case-insensitively against bottom-menu item
     * labels in onEvent(MenuItem2).
     */
    public String userIdLookupLabel;
    public String resetPasswordLabel;
    /**
     * Encrypted ID and password of the current password sign-in; verifyPendingLogin compares the
     * ID with the stored one and, on a match, saves the password as biometric data.
     */
    public String encryptedUserId;
    public String encryptedPassword;
    /**
     * Username typed for the current sign-in; clearCachedCredentials writes it to storage.
     */
    public String pendingUsername;
    /**
     * Username read from storage by showSavedUsername; resolveUserId reuses the stored encrypted
     * ID only while the typed name equals it.
     */
    public String savedUsername;
    /**
     * Read from the "maintenanceMode" feature with false as default; when true, refreshView never
     * opens the biometric prompt by itself.
     */
    public boolean maintenanceMode;

    /**
     * Outcomes of the biometric opt-in dialog, posted on DialogBus by the static button handlers
     * and handled in onEvent(Object, Object[]).
     */
    public enum BiometricOptAction {
        BIO_OPT_SUCCESS,
        BIO_OPT_CANCEL,
    }

    /**
     * Builds the confirmation shown by onApplyClicked when the feature toggle is off; Cancel only
     * closes it, and OK opens the business-rule value named "apply" as a URL.
     */
    public static class ApplyConfirmationDialogFactory implements DialogBus.DialogFactory {
        public String message;
        public String applyButtonLabel;

        public ApplyConfirmationDialogFactory(ConfigManager parser) {
            this.message = parser.getContent("login", "applyMessage").getValue();
            this.applyButtonLabel = parser.getBusinessRules().getLabel("apply");
        }

        @Override
        public Dialog createDialog(Context context) {
            return new AlertDialog.Builder(context).setMessage(message)
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .setPositiveButton(R.string.sypi_ok, this::onApplyConfirmed)
                    .create();
        }

        private void onApplyConfirmed(DialogInterface dialog, int which) {
            ExternalLinks.openUrl(applyButtonLabel);
        }
    }

    public LoginPresenter(SypiSdk plugin) {
        this(plugin,
                new BiometricAuthHelper(plugin),
                new SignInController(plugin));
    }

    public LoginPresenter(SypiSdk plugin,
                          BiometricAuthHelper biometricPrompt,
                          SignInController loginFlow) {
        this.plugin = plugin;
        session = plugin.getPmDataManager();
        storage = plugin.getSessionManager();
        cipher = plugin.getSecureIdStore();

        this.biometricPrompt = biometricPrompt;
        // The prompt title names the host app through getAppLabel, which falls back to a fixed
        // label when the app label can't be read.
        biometricPrompt.setPromptText(
                String.format("Fingerprint/Face Authentication login for \"%s\"", getAppLabel()),
                "Log in using your fingerprint/face \n authentication credential",
                "Use account password");

        this.loginFlow = loginFlow;
        // The default router clears the cached username state before completing sign-in;
        // onUserLoginClicked swaps in onLoginAction instead.
        loginFlow.setRouter(this::finishLoginWithAction);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void configureToolbar(ActionBarController controller) {
        ConfigManager parser = plugin.getConfigManager();
        Toolbar toolbar = controller.getToolbar();
        LocalizedText content = parser.getContent("login", "screenTitle");

        content.applyToToolbar(toolbar);
        controller.setNavigationListener(null);
        controller.showBackArrow();

        // The navigation stays visible only while the data manager reports a pending refresh.
        if (!plugin.getPmDataManager().isPendingRefresh()) {
            controller.hideNavigation();
        }
    }

    @Override
    public View createView(Context context) {
        LoginView view = buildView(context);
        LoginView oldView = viewRef.get();

        // Detaching the previous view stops it from calling back into this presenter once the new
        // view takes over.
        if (oldView != null) {
            oldView.setListener(null);
        }

        plugin.registerView(this);
        // Registering with DialogBus lets dialog outcomes such as opt-in choices and bottom-menu
        // items reach onEvent(Object, Object[]).
        DialogBus.register(this);
        viewRef = new WeakReference<>(view);
        view.setListener(this);

        ConfigManager parser = plugin.getConfigManager();

        // These labels must be set before any bottom-menu item arrives, because onEvent(MenuItem2)
        // compares item labels against them.
        userIdLookupLabel = parser.getContent("login", "userIdLookupButton").getValue();
        resetPasswordLabel = parser.getContent("login", "resetPasswordButton").getValue();
        view.applyBranding(parser);
        // The view's buttons show only when the feature toggle is off; the same toggle makes
        // onApplyClicked navigate in-app instead of showing the confirmation dialog.
        view.setButtonsVisible(!FeatureToggle.getInstance().isEnabled());

        // When a persistent sign-in starts, the view is returned at once, skipping the username
        // fill, timer, maintenance check and refreshView below.
        if (tryPersistentLogin()) {
            android.support.v4.media.d_2.k(plugin, "login");
            return view;
        }

        String username = storage.getStoredUserId();

        if (!TextUtils.isEmpty(username)) {
            view.setUserEditText(username);
        }

        plugin.getCachedView().startTimer();
        // Read before refreshView so that the biometric auto-prompt there is suppressed in
        // maintenance mode.
        maintenanceMode = parser.getFeatures().getBoolean("maintenanceMode", false);

        if (maintenanceMode) {
            showMaintenanceAlert();
        }

        // false marks a fresh screen, the only case in which refreshView may open the biometric
        // prompt by itself.
        refreshView(false);
        android.support.v4.media.d_2.k(plugin, "login");
        return view;
    }

    /**
     * Returns false without touching the controller while a session is processing. Otherwise it
     * resets the timer, installs listeners that tag metrics as "persistent", shows errors through
     * showLoginPrompt, routes results through cancelLogin and returns whatever tryAutoLogin
     * reports.
     */
    public final boolean tryPersistentLogin() {
        if (session.isProcessing()) {
            return false;
        }

        plugin.getCachedView().resetTimer();
        loginFlow.setAuthListener(new SignInController.AuthListener() {
            @Override
            public void onSuccess() {
                plugin.getMetricsTracker().event("account", "sign in", "success")
                        .setApplicationAlias("persistent")
                        .send();
            }

            @Override
            public void onFailure() {
                plugin.getMetricsTracker().event("account", "sign in", "failure")
                        .setApplicationAlias("persistent")
                        .send();
            }
        });
        loginFlow.setResponseHandler(this::showLoginPrompt);
        loginFlow.setRouter(this::cancelLogin);
        return loginFlow.tryAutoLogin();
    }

    /**
     * An error only records a failure metric; a successful prompt starts the saved-credential
     * sign-in in startLoginFlow.
     */
    public void showBiometricPrompt() {
        BiometricPrompt.AuthenticationCallback callback =
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errCode, CharSequence errString) {
                        plugin.getMetricsTracker().event("account", "sign in", "failure")
                                .setApplicationAlias("biometrics")
                                .send();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        startLoginFlow();
                    }
                };

        biometricPrompt.authenticate(callback);
    }

    /**
     * Static bridge that lets code holding a presenter reach the private showLoginPrompt.
     */
    public static void invokeLoginPrompt(LoginPresenter presenter, ApiResponse response) {
        presenter.showLoginPrompt(response);
    }

    /**
     * Shows the error, then on the main thread marks the session processing and refreshes as a
     * resume, so refreshView does not reopen the biometric prompt.
     */
    private void showLoginPrompt(ApiResponse response) {
        SignInController.showLoginError(plugin, response);
        MainThread.post(this::resumeLogin);
    }

    /**
     * Router for persistent sign-in: completes the result and restarts the timer that
     * tryPersistentLogin reset.
     */
    private void cancelLogin(ApiResponse response) {
        SignInController.completeSignInResult(plugin, response);
        plugin.getCachedView().startTimer();
    }

    private void beginLogin(ApiResponse response) {
        SignInController.showLoginError(plugin, response);
    }

    /**
     * Clearing encryptedUserId here makes a later verifyPendingLogin return early, so a response
     * handled here saves no biometric data.
     */
    private void completeLogin(ApiResponse response) {
        encryptedUserId = null;
        SignInController.showLoginError(plugin, response);
    }

    private void resumeLogin() {
        session.markProcessing();
        refreshView(true);
        plugin.getCachedView().startTimer();
    }

    private void resetView() {
        LoginView view = viewRef.get();

        if (view != null) {
            view.enableInputs();
        }
    }

    private void finishLoginWithAction(ApiResponse response) {
        clearCachedCredentials();
        SignInController.completeSignInResult(plugin, response);
    }

    /**
     * Signs in with the stored biometric credentials; a successful sign-in is completed and routed
     * like a password sign-in.
     */
    public final void startLoginFlow() {
        loginFlow.setResponseHandler(this::beginLogin);
        loginFlow.setAuthListener(new SignInController.AuthListener() {
            @Override
            public void onSuccess() {
                plugin.getMetricsTracker().event("account", "sign in", "success")
                        .setApplicationAlias("biometrics")
                        .send();
            }

            @Override
            public void onFailure() {
                plugin.getMetricsTracker().event("account", "sign in", "failure")
                        .setApplicationAlias("biometrics")
                        .send();
            }
        });
        // The biometric router re-enables the form inputs before completing the result.
        loginFlow.setRouter(response -> {
            resetView();
            SignInController.completeSignInResult(plugin, response);
        });
        loginFlow.signInWithSavedCredentials();
    }

    /**
     * true opens the forgot-username-or-password bottom sheet, whose item choices return through
     * DialogBus to onEvent(MenuItem2); false starts the password reset directly.
     */
    public void onForgotClicked(boolean showPassword) {
        if (showPassword) {
            DialogBus.register(this);
            ForgotCredentialsMenuModel model = new ForgotCredentialsMenuModel();
            plugin.getDialogController().showDialog(model, "sypi_bottom_sheet_dialog");
            android.support.v4.media.a_2.logEvent(plugin, "login", "forgot username or password", "tap");
        } else {
            plugin.getPasswordResetController().startPasswordReset();
            android.support.v4.media.a_2.logEvent(plugin, "login", "forgot password", "tap");
        }
    }

    /**
     * Consumes a pending user-ID lookup result once: it fills the user field, clears the stored
     * user ID, shows the configured success message and logs the found ID. Nothing happens when no
     * input is pending.
     */
    public final void applyLookedUpUserId(LoginView view) {
        if (plugin.getUserIdLookupController().hasPendingInput()) {
            String result = plugin.getUserIdLookupController().takePendingInput();

            view.setUserEditText(result);
            storage.clearUserId();

            String dialogMessage = plugin.getConfigManager().getContent("lookupUserId", "login", "successMessage").getValue();

            plugin.getCachedView().showStatus(2, dialogMessage);
            plugin.getMetricsTracker().event("lookup userid", "successful userid retrieval", "alert")
                    .setApplicationAlias(result).send();
        }
    }

    public void onUserLoginClicked() {
        LoginView view = viewRef.get();

        android.support.v4.media.a_2.logEvent(plugin, "login", "user login", "tap");

        // The router, response handler and listener are replaced before signIn so that this
        // sign-in's result reaches onLoginAction and completeLogin. Any exception from the online
        // check, encryption or sign-in is logged and the inputs are re-enabled; the password field
        // is cleared only once signIn has been called.
        try {
            ExternalLinks.ensureOnline();
            view.disableInputs();
            encryptedUserId = resolveUserId(view.getUserId());
            encryptedPassword = cipher.encrypt(view.getPassword());
            loginFlow.setRouter(this::onLoginAction);
            loginFlow.setResponseHandler(this::completeLogin);
            loginFlow.setAuthListener(SignInController.createDefaultAuthListener(plugin));
            loginFlow.signIn(encryptedUserId, encryptedPassword);
            view.setPassword("");
        } catch (Exception ex) {
            Logger.logException(ex);
            view.enableInputs();
        }
    }

    /**
     * Example: with savedUsername "alice", typed "alice" and a stored encrypted ID, that ID is
     * returned. Typed "bob" clears savedUsername and the stored ID, then encrypts and stores
     * "bob". An empty saved name goes straight to encryptAndStore, and so does a matching name
     * whose stored ID is empty, after clearing.
     */
    public final String resolveUserId(String username) throws BadPaddingException, IllegalBlockSizeException {
        pendingUsername = username;

        if (!TextUtils.isEmpty(savedUsername)) {
            if (savedUsername.equals(pendingUsername)) {
                String loadedValue = cipher.loadStoredId();

                if (!TextUtils.isEmpty(loadedValue)) {
                    return loadedValue;
                }

            }

            savedUsername = "";
            storage.clearUserId();
        }

        return cipher.encryptAndStore(pendingUsername);
    }

    public void onPrivacyPolicyClicked() {
        // The page title is fixed text, while the link comes from the business rules.
        DocumentPage privacyPolicyPage = new DocumentPage(plugin, "Privacy Policy", plugin.getConfigManager().getBusinessRules().getLink("privacy_policy"));
        plugin.getCachedView().navigate(PluginSection.LOGIN, privacyPolicyPage);
        android.support.v4.media.a_2.logEvent(plugin, "login", "privacy policy", "tap");
    }

    public void onTermsClicked() {
        DocumentPage termsPage = new DocumentPage(plugin, "Terms & Conditions", plugin.getConfigManager().getBusinessRules().getLink("terms_and_conditions"));
        plugin.getCachedView().navigate(PluginSection.LOGIN, termsPage);
        android.support.v4.media.a_2.logEvent(plugin, "login", "terms & conditions", "tap");
    }

    public void onRegisterClicked() {
        // The stored user ID is cleared before registration starts.
        storage.clearUserId();
        plugin.getRegistrationFlow().startRegistrationDefault();
        android.support.v4.media.a_2.logEvent(plugin, "login", "register", "tap");
    }

    public void onApplyClicked() {
        if (FeatureToggle.getInstance().isEnabled()) {
            plugin.getCachedView().navigate(PluginSection.APPLY);
        } else {
            DialogUtils.postDialogProvider(new ApplyConfirmationDialogFactory(plugin.getConfigManager()));
        }

        android.support.v4.media.a_2.logEvent(plugin, "login", "apply", "tap");
    }

    public void onChangeUsernameClicked() {
        // Changing the username wipes all saved sign-in state through clearSession, not just the
        // name.
        clearSession();
        android.support.v4.media.a_2.logEvent(plugin, "login", "change username", "tap");
    }

    /**
     * Returns quietly when the view is gone. applyLookedUpUserId runs before showSavedUsername, so
     * showSavedUsername reads the stored ID only after it has been cleared.
     */
    public void refreshView(boolean isResume) {
        LoginView view = viewRef.get();

        if (view == null) {
            return;
        }

        applyLookedUpUserId(view);
        showSavedUsername(view);
        view.setViewVisibility(true);
        loadBannerImage();

        // The biometrics button shows when the device supports biometrics and the user enabled
        // them. The prompt opens by itself only on a fresh screen, with no sign-in processing and
        // no maintenance mode.
        if (BiometricPrefs.isBiometricAvailable(plugin.getAppContext()) && BiometricPrefs.isBiometricEnabled()) {
            view.setBiometricsVisible(true);

            if (!isResume && !session.isProcessing() && !maintenanceMode) {
                showBiometricPrompt();
            }
        }
    }

    /**
     * A new dialog is built only when none exists or the old one is no longer added, so repeated
     * calls do not stack dialogs; the screen-view event carrying the maintenance message is sent
     * on every call.
     */
    public final void showMaintenanceAlert() {
        if (customerServiceFragment == null || !customerServiceFragment.isAdded()) {
            customerServiceFragment = new MaintenanceDialogFragment();
            // onConfirm fills the dialog's strings from config; a phone tap dials the number and
            // logs it inside the action text.
            customerServiceFragment.setListener(new MaintenanceDialogFragment.MaintenanceListener() {
                @Override
                public void onConfirm() {
                    customerServiceFragment.applyStrings(plugin.getConfigManager());
                }

                @Override
                public void onPhoneClick(String phoneNumber) {
                    ExternalLinks.dialPhone(phoneNumber);
                    String action = String.format("tap %s", phoneNumber);
                    plugin.getMetricsTracker().event("login", "contact customer service", action).send();
                }
            });

            DialogController sheetHost = plugin.getDialogController();
            sheetHost.showDialog(customerServiceFragment, "");
        }

        plugin.getMetricsTracker().screenView("maintenance alert")
                .setSypiAction(plugin.getConfigManager().getContent("maintenance", "maintenanceMessage").getValue())
                .send();
    }

    @Override
    public void onEvent(PluginEventListener.PluginEvent event) {
        if (event == PluginEventListener.PluginEvent.BANNERS) {
            loadBannerImage();
        }
    }

    /**
     * Entry point for DialogBus events: bottom-menu items go to onEvent(MenuItem2), opt-in choices
     * are handled below, and anything else is ignored.
     */
    @Override
    public void onEvent(Object event, Object[] args) {
        if (event instanceof BottomMenuView.MenuItem2) {
            onEvent((BottomMenuView.MenuItem2) event);
            return;
        }

        if (!(event instanceof BiometricOptAction)) {
            return;
        }

        switch ((BiometricOptAction) event) {
            case BIO_OPT_SUCCESS:
                // The declined flag is cleared before confirming. After a successful prompt,
                // the encrypted password becomes the biometric credential and the in-memory copy
                // is wiped.
                BiometricPrefs.setBiometricOptInDeclined(false);

                BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The error path and the success path both end in retryPendingAction, so
                        // the sign-in that led to the opt-in is still routed when the prompt
                        // fails.
                        super.onAuthenticationError(errorCode, errString);
                        retryPendingAction();
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        BiometricPrefs.setFingerprintData(encryptedPassword);
                        encryptedPassword = "";
                        BiometricPrefs.setBiometricEnabled(true);
                        retryPendingAction();
                    }
                };
                biometricPrompt.authenticate(callback);
                break;
            default:
                // Declining sets the declined flag, so showBiometricOptIn won't offer again,
                // and the password copy is dropped.
                BiometricPrefs.setBiometricOptInDeclined(true);
                encryptedPassword = "";
                retryPendingAction();
                break;
        }
    }

    public final void onEvent(BottomMenuView.MenuItem2 item) {

        // The labels stay null until createView reads them, and equalsIgnoreCase(null) is false,
        // so items that arrive earlier do nothing; a label that matches neither also does nothing.
        if (TextUtils.isEmpty(item.getLabel())) {
            return;
        }

        String itemLabel = item.getLabel();

        if (itemLabel.equalsIgnoreCase(userIdLookupLabel)) {
            plugin.getUserIdLookupController().startUserIdLookup();
            android.support.v4.media.a_2.logEvent(plugin, "forgot user id or password", "lookup user id", "tap");
        } else if (itemLabel.equalsIgnoreCase(resetPasswordLabel)) {
            plugin.getPasswordResetController().startPasswordReset();
            android.support.v4.media.a_2.logEvent(plugin, "forgot user id or password", "reset password", "tap");
        }
    }

    public final void loadBannerImage() {
        // Loads the "login_banner_redesign" banner into the top banner only when isBannerEligible
        // passes.
        if (!isBannerEligible()) {
            return;
        }

        ImageView banner = viewRef.get().getTopBanner();
        plugin.getBannerManager().loadBanner(banner, "login_banner_redesign", null);
    }

    /**
     * Static so the dialog buttons can post without a presenter reference; the DialogBus
     * registration delivers the action back to onEvent.
     */
    public static void onBiometricOptInConfirmed(DialogInterface dialog, int which) {
        DialogBus.post(BiometricOptAction.BIO_OPT_SUCCESS, null);
    }

    public static void onBiometricOptInCancelled(DialogInterface dialog, int which) {
        DialogBus.post(BiometricOptAction.BIO_OPT_CANCEL, null);
    }

    /**
     * Inflates the opt-in layout and tints its icon with the "primary" style; "Not this time"
     * posts BIO_OPT_CANCEL and "OK" posts BIO_OPT_SUCCESS.
     */
    private Dialog createBiometricDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.sypi_layout_biometric_prompt, null, false);
        ImageView icon = dialogView.findViewById(R.id.fp_icon);

        plugin.getConfigManager().getStyles().applyImageTint(icon, "primary");
        builder.setView(dialogView);
        builder.setNegativeButton("Not this time", (DialogInterface.OnClickListener) (dialog, id) -> onBiometricOptInCancelled(dialog, id));
        builder.setPositiveButton("OK", (DialogInterface.OnClickListener) (dialog, id) -> onBiometricOptInConfirmed(dialog, id));

        return builder.create();
    }

    /**
     * Returns true only when it posted the dialog, which requires biometrics to be available, not
     * yet enabled and not declined before. onLoginAction uses this result to defer routing until
     * the user answers.
     */
    public final boolean showBiometricOptIn() {
        if (BiometricPrefs.isBiometricAvailable(plugin.getAppContext())
                && !BiometricPrefs.isBiometricEnabled()
                && !BiometricPrefs.isBiometricOptInDeclined()) {

            DialogUtils.postDialogProvider(this::createBiometricDialog);
            return true;
        }

        return false;
    }

    /**
     * Does nothing when onLoginAction has not kept a sign-in response.
     */
    public final void retryPendingAction() {
        if (pendingAction != null) {
            SignInController.routeAfterSignIn(plugin, pendingAction);
        }
    }

    /**
     * Uses the string resource when labelRes is set, otherwise the non-localized label; any
     * exception, such as a null non-localized label, yields "my app".
     */
    public final String getAppLabel() {
        try {
            ApplicationInfo info = SypiSdk.getCurrentActivity().getApplicationInfo();
            int labelRes = info.labelRes;

            return (labelRes == 0) ? info.nonLocalizedLabel.toString() :
                    SypiSdk.getCurrentActivity().getString(labelRes);
        } catch (Exception ex) {
            return "my app";
        }
    }

    public final boolean isBannerEligible() {
        LoginView view = viewRef.get();

        if (view == null) {
            return false;
        }

        if (view.getTopBanner() == null) {
            return false;
        }

        // Example: with a top banner present, a screen height below the
        // sypi_login_banner_min_screen_height dimension, truncated to int pixels, returns false
        // and no banner loads.
        int screenHeight = ExternalLinks.getScreenSize().second;
        return screenHeight >= (int) view.getResources().getDimension(R.dimen.sypi_login_banner_min_screen_height);
    }

    public LoginView buildView(Context context) {
        return new LoginView(context);
    }

    /**
     * Reads the stored user ID on every refresh and, when one exists, shows it as the title and
     * makes the form visible; resolveUserId depends on the value kept here.
     */
    public final void showSavedUsername(LoginView view) {
        savedUsername = storage.getStoredUserId();

        if (!TextUtils.isEmpty(savedUsername)) {
            view.setUserTitle(savedUsername);
            view.setFormVisible(true);
        }
    }

    /**
     * Resets all saved sign-in state: the names, the stored and encrypted IDs, the password field,
     * the biometric data and flags, and the tutorial flag, then turns persistent login back on.
     */
    public final void clearSession() {
        pendingUsername = "";
        savedUsername = "";
        storage.clearUserId();

        if (viewRef.get() != null)
            viewRef.get().setPassword("");

        cipher.clearStoredId();
        BiometricPrefs.setFingerprintData("");
        BiometricPrefs.setBiometricOptInDeclined(false);
        BiometricPrefs.setBiometricEnabled(false);
        PersistentLogin.setTutorialSeen(false);
        PersistentLogin.setPersistentLogin(true);
    }

    /**
     * Persists the typed username as the stored user ID before clearing the in-memory names, so
     * the next showSavedUsername can show it.
     */
    public final void clearCachedCredentials() {
        storage.saveUserId(pendingUsername);
        pendingUsername = "";
        savedUsername = "";
    }

    /**
     * Only when this sign-in set encryptedUserId, biometrics are enabled and the stored encrypted
     * ID equals it does the new encrypted password replace the biometric data. The finally block
     * clears encryptedUserId on every path, including the early returns, so a single sign-in can
     * update it at most once.
     */
    public final void verifyPendingLogin() {
        if (TextUtils.isEmpty(encryptedUserId)) {
            return;
        }

        try {
            if (!BiometricPrefs.isBiometricEnabled()) {
                return;
            }

            String currentId = plugin.getSecureIdStore().loadStoredId();

            if (TextUtils.isEmpty(currentId)) {
                return;
            }

            if (currentId.compareTo(encryptedUserId) == 0) {
                BiometricPrefs.setFingerprintData(encryptedPassword);
            }
        } finally {
            encryptedUserId = null;
        }
    }

    /**
     * Order matters: verifyPendingLogin must run while encryptedUserId is still set, and
     * clearCachedCredentials must save pendingUsername before clearing it. If the opt-in dialog
     * was posted, only the session is persisted and routing waits for retryPendingAction;
     * otherwise the result is completed now.
     */
    private void onLoginAction(ApiResponse response) {
        pendingAction = response;
        verifyPendingLogin();
        clearCachedCredentials();

        if (showBiometricOptIn()) {
            SignInController.persistSession(plugin, response);
        } else {
            SignInController.completeSignInResult(plugin, response);
        }
    }
}
