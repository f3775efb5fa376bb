/*
 * Runs the sign-in exchange and what follows it. signIn, signInWithSavedCredentials and
 * tryAutoLogin build a request and send it on ShopperSdk's executor. processRawResponse parses the
 * result, and handleResponse dispatches on its code and action to the replaceable responseHandler,
 * otpHandler and router, reports success or failure through authListener, and posts the optional
 * completion callback to the main thread. The default router persists the session and then picks
 * the next screen: account select, a stored navigation, a tutorial or the account section, while
 * finalizeSignIn starts the background loaders.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;
import app.network.NetworkHelper;

import java.util.List;

public class SignInController {

    public final SypiSdk host;
    public ResponseHandler responseHandler;
    public CompletionCallback callback;
    public OtpHandler otpHandler;
    public AuthListener authListener;
    public SignInRouter router;

    public interface SignInRouter {
        void route(ApiResponse response);
    }

    /**
     * The default handlers call back into this instance and the host. OtpNavigator reads
     * responseHandler and router through the controller each time it runs, so handlers replaced
     * later through the setters, which ignore null, also apply to the OTP path.
     */
    public SignInController(SypiSdk host) {
        this.host = host;
        this.responseHandler = response -> showLoginFailure(host, response);
        this.otpHandler = createOtpHandler();
        this.authListener = createDefaultAuthListener(host);
        this.router = response -> completeSignIn(response);
    }

    private static SypiSdk getHost(SignInController c) { return c.host; }
    private static ResponseHandler getResponseHandler(SignInController c) { return c.responseHandler; }
    private static SignInRouter getRouter(SignInController c) { return c.router; }
    private void invokeCallback() { callback.onComplete(); }

    public interface AuthListener {
        void onSuccess();
        void onFailure();
    }

    /**
     * With no card summaries the flow always resumes; otherwise a code "300" accountSelect
     * response opens account select, and anything else resumes.
     */
    public static void routeAfterSignIn(SypiSdk host, ApiResponse r) {
        if (host.getSessionManager().getLoginState().getCardSummaries().isEmpty()) {
            resumeAfterLogin(host);
        } else if (isAccountSelectResponse(r)) {
            showAccountSelect(host);
        } else {
            resumeAfterLogin(host);
        }
    }

    public static void showLoginFailure(SypiSdk host, ApiResponse r) {
        showLoginError(host, r);
    }

    public static void finishSignIn(SypiSdk host) {
        finalizeSignIn(host);
    }

    public static void openAccountSelect(SypiSdk host) {
        host.getCachedView().navigateTo(new OperationList.OperationListBuilder()
                .popAll(PluginSection.ACCOUNT_SELECT)
                .toSection(PluginSection.ACCOUNT)
                .build());
    }

    public static void clearScreen(SypiSdk host) {
        host.getCachedView().startTimer();
    }

    /**
     * The account select screen opens first; 100 ms later clearScreen restarts the view's timer.
     */
    public static void showAccountSelect(SypiSdk host) {
        host.getCachedView().navigate(PluginSection.ACCOUNT_SELECT, new AccountSelectPresenter(host, true));
        MainThread.postDelayed(() -> clearScreen(host), 100);
    }

    /**
     * finishSignIn runs on the background executor while this method picks the next screen. A
     * stored navigation is posted once and then cleared from the data manager so it is not
     * replayed; the posted lambda keeps its own reference. Without one, the push tutorial, the
     * digital card tutorial and the account section are tried in that order, and only the first
     * that applies is shown. The keep-logged-in offer is posted 500 ms later on every branch.
     */
    public static void resumeAfterLogin(SypiSdk host) {
        PmDataManager pmData = host.getPmDataManager();
        ShopperSdk.execute(() -> finishSignIn(host));
        OperationList nav = pmData.getPmData();
        if (nav != null) {
            MainThread.post(() -> showNavigation(host, nav));
            pmData.setPmData((OperationList) null);
        } else {
            boolean shown = showPushTutorial(host);
            if (!shown) shown = showDigitalCardTutorial(host);
            if (!shown) MainThread.post(() -> openAccountSelect(host));
        }
        MainThread.postDelayed(() -> offerKeepLoggedIn(host), 500);
    }

    /**
     * Records a screen view and shows the tutorial only when PersistentLogin says it should be
     * shown.
     */
    public static void offerKeepLoggedIn(SypiSdk host) {
        PmDataManager pmData = host.getPmDataManager();
        if (PersistentLogin.shouldShowTutorial()) {
            host.getMetricsTracker().screenView("we'll keep you logged in alert").send();
            PersistentLogin.showTutorial();
        }
    }

    /**
     * Needs both settings to read true, with false passed as the fallback, and the alerts tutorial
     * not yet shown. Marking it shown keeps it from appearing on later sign-ins.
     */
    public static boolean showPushTutorial(SypiSdk host) {
        boolean shouldShow = NetworkHelper.readBooleanSetting(host, "pushNotificationTutorial", false)
                && NetworkHelper.readBooleanSetting(host, "alertsSettings", false)
                && !TutorialPagesFactory.isAlertsTutorialShown();
        if (shouldShow) {
            host.getCachedView().navigateTo(new OperationList.OperationListBuilder()
                    .toViewControl(PluginSection.ACCOUNT, new TutorialControl(host))
                    .build());
            TutorialPagesFactory.markAlertsTutorialShown();
            return true;
        }
        return false;
    }

    /**
     * Returns false unless the digital card is enabled, its tutorial setting is on and the
     * tutorial has not been shown; otherwise it navigates to the pages and marks them shown.
     */
    public static boolean showDigitalCardTutorial(SypiSdk host) {
        if ((!host.getDigitalCardManager().isDigitalCardEnabled() || !NetworkHelper.readBooleanSetting(host, "digitalCardTutorial", false))
                || TutorialPagesFactory.isDigitalCardTutorialShown()) {
            return false;
        }
        List<TitledView> views = TutorialPagesFactory.digitalCardPages(host);
        host.getCachedView().navigateTo(new OperationList.OperationListBuilder()
                .toViewControl(PluginSection.ACCOUNT, new TutorialStep(views, host))
                .build());
        TutorialPagesFactory.markDigitalCardTutorialShown();
        return true;
    }

    /**
     * Calling equals on the constants means a null code or action just yields false.
     */
    public static boolean isAccountSelectResponse(ApiResponse r) {
        return "300".equals(r.getCode()) && "accountSelect".equals(r.getAction());
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    private void completeSignIn(ApiResponse response) {
        completeSignInResult(host, response);
    }

    public static void completeSignInResult(SypiSdk host, ApiResponse response) {
        persistSession(host, response);
        routeAfterSignIn(host, response);
    }

    /**
     * Any Throwable while adding the fingerprint or parsing is logged and leaves response null,
     * which handleResponse treats as a failure.
     */
    public final void processRawResponse(ServiceRequest request) {
        ApiResponse response = null;
        try {
            request.addFingerprint();
            response = ApiResponse.parse(request);
        } catch (Throwable t) {
            Logger.logException(t);
        }
        handleResponse(response);
        host.getCachedView().startTimer();
    }

    public static AuthListener createDefaultAuthListener(final SypiSdk host) {
        return createAuthListener(host, null);
    }

    public interface ResponseHandler {
        void handle(ApiResponse response);
    }

    public void setResponseHandler(ResponseHandler handler) {
        if (handler != null) {
            this.responseHandler = handler;
        }
    }

    /**
     * Stores the pm data from the response, then marks the login successful, starts the session
     * helper and syncs the session.
     */
    public static void persistSession(SypiSdk host, ApiResponse response) {
        host.getPmDataManager().handlePmResponse(response.getJson());
        host.getSessionManager().onLoginSuccess();
        host.getSessionHelper().start2();
        host.syncSession();
    }

    /**
     * Returns true only when a stored user id, a session key and persistent login are all present;
     * the request then runs on the executor.
     */
    public boolean tryAutoLogin() {
        String userId = host.getSessionManager().getStoredUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(host.getSessionManager().getSessionKey()) && PersistentLogin.isPersistentLoginEnabled()) {
            host.getCachedView().resetTimer();
            // The stored user id goes in the request's user field; the session key travels as its
            // authorization header.
            ShopperSdk.execute(() -> submitDeviceToken(userId));
            return true;
        }
        return false;
    }

    public static void resetSession(SypiSdk host) {
        host.getAutoPayTermsLoader().reset();
    }

    /**
     * Runs on the background executor from resumeAfterLogin. A failed config load is logged and
     * only skips onConfigLoaded; the remaining loaders start either way.
     */
    public static void finalizeSignIn(SypiSdk host) {
        ConfigManager appConfig = host.getConfigManager();
        try {
            appConfig.load();
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (appConfig.isReady()) {
            onConfigLoaded(host);
        }
        host.getTextWatcherHolder().load();
        host.getOffersManager().requestRefresh();
        host.getTransactionHistory().loadInitialPage();
        host.getEStatementPresenter().reload();
        host.getRewardsManager().refreshIfEnabled();
        host.getShopPointsManager().loadInBackground();
        host.getAutoPayTermsLoader().load();
    }

    public void setRouter(SignInRouter router) {
        if (router != null) {
            this.router = router;
        }
    }

    public void setAuthListener(AuthListener authListener) {
        if (authListener != null) {
            this.authListener = authListener;
        }
    }

    /**
     * Unlike persistSession, this only stores the pm data and skips the session manager, session
     * helper and sync steps.
     */
    public static void storeSessionAndResume(SypiSdk host, ApiResponse response) {
        host.getPmDataManager().handlePmResponse(response.getJson());
        resumeAfterLogin(host);
    }

    public static void dismissOverlay(SypiSdk host) {
        host.getCachedView().startTimer();
    }

    /**
     * Does nothing when either the fingerprint data or the stored user id is empty; the stored id
     * is only checked here.
     */
    public void signInWithSavedCredentials() {
        String userId = host.getSessionManager().getStoredUserId();
        String fingerprintEnc = BiometricPrefs.getFingerprintData();
        if (!TextUtils.isEmpty(fingerprintEnc) && !TextUtils.isEmpty(userId)) {
            // The request carries the remembered user's id encrypted, as the password sign-in does.
            signIn(host.getSecureIdStore().loadStoredId(), fingerprintEnc);
        }
    }

    private void submitDeviceToken(String token) {
        processRawResponse(PersistentLogin.buildLoginRequest(token));
    }

    public static void refreshFromCache(SypiSdk host) {
        PaymentsManager payments = host.getPaymentsManager();
        payments.applyPaymentsResponse(ApiResponse.parse(payments.buildScheduledRequest()));
    }

    public OtpHandler createOtpHandler() {
        return new OtpNavigator(this);
    }

    public interface OtpHandler extends OtpRequestFactory.OtpCallbacks {
        void handleDelivery(ApiResponse response);
    }

    public static AuthListener createAuthListener(final SypiSdk host, final String screen) {
        return new AuthListener() {
            private String getScreenName() {
                return TextUtils.isEmpty(screen) ? "sign in" : screen;
            }

            @Override
            public void onSuccess() {
                host.getMetricsTracker().event("account", getScreenName(), "success").send();
            }

            @Override
            public void onFailure() {
                host.getMetricsTracker().event("account", getScreenName(), "failure").send();
            }
        };
    }

    /**
     * The request is built on the calling thread, resetTimer runs, and then the request is sent on
     * the executor.
     */
    public void signIn(String userId, String pmData) {
        ServiceRequest request = LoginRequests.createLoginRequest(userId, pmData, PmDataManager.loadSavedPmData());
        host.getCachedView().resetTimer();
        ShopperSdk.execute(() -> sendRequest(request));
    }

    private void sendRequest(ServiceRequest request) { processRawResponse(request); }

    /**
     * The callback is posted first, so it runs on every outcome. A null response or code "400" or
     * "500" goes to responseHandler as a failure. Code "300" with action "delivery" goes to the
     * OTP handler without any authListener call, and "300" with "account" or "accountSelect" goes
     * to the router and counts as success. Everything else, a "200" for example, falls through to
     * the failure path. Codes and actions are compared ignoring case.
     */
    public final void handleResponse(ApiResponse response) {
        if (callback != null) {
            MainThread.post(new Runnable() { public void run() { invokeCallback(); } });
        }
        if (response == null) {
            responseHandler.handle(response);
            authListener.onFailure();
            host.getCachedView().startTimer();
            return;
        }
        String code = response.getCode();
        if ("400".equalsIgnoreCase(code) || "500".equalsIgnoreCase(code)) {
            responseHandler.handle(response);
            authListener.onFailure();
            host.getCachedView().startTimer();
            return;
        }
        String action = response.getAction();
        if ("300".equalsIgnoreCase(code)) {
            if ("delivery".equalsIgnoreCase(action)) {
                otpHandler.handleDelivery(response);
                return;
            } else if ("account".equalsIgnoreCase(action) || "accountSelect".equalsIgnoreCase(action)) {
                router.route(response);
                authListener.onSuccess();
                return;
            }
        }
        responseHandler.handle(response);
        authListener.onFailure();
    }

    /**
     * Falls back to the generic text when the response is null or its message is empty. A
     * customer-service phone selects the contact alert; otherwise the text is posted and an error
     * metric is sent.
     */
    public static void showLoginError(final SypiSdk host, ApiResponse response) {
        final String msg = "Sorry, we were unable to complete your request at this time. Please try again.";
        if (response == null) {
            DialogUtils.postMessage(msg);
            return;
        }
        String content = response.getMessage();
        content = TextUtils.isEmpty(content) ? msg : content;
        if (TextUtils.isEmpty(response.getCustomerServicePhone())) {
            DialogUtils.postMessage(content);
            host.getMetricsTracker().errorAlert("login", content).send();
        } else {
            DialogUtils.showContactAlert(host.getMetricsTracker(), "login", response.getCustomerServicePhone(), response.getMessage(), null);
        }
    }

    public static void showNavigation(SypiSdk host, OperationList nav) {
        host.getCachedView().navigateTo(nav);
    }

    /**
     * Resets the auto-pay terms loader, then reloads scheduled payments on the executor.
     */
    public static void onConfigLoaded(SypiSdk host) {
        resetSession(host);
        ShopperSdk.execute(() -> refreshFromCache(host));
    }

    /**
     * Routes OTP callbacks for the login flow to screens in the LOGIN section, reading the host
     * and handlers from the controller on each call.
     */
    public static class OtpNavigator implements OtpHandler {

        private final SignInController controller;

        public OtpNavigator(SignInController controller) {
            this.controller = controller;
        }

        private void dismissLoading() {
            getHost(controller).getCachedView().startTimer();
        }

        @Override
        public void onDeliveryOptions(OtpPhoneAndDeliveryMethods deliveryMethods) {
            getHost(controller).getCachedView().navigate(PluginSection.LOGIN, new DeliveryMethodPresenter(this, getHost(controller), deliveryMethods, OtpRequestFactory.OtpFlow.LOGIN));
        }

        @Override
        public void onOptionsReady(OtpPhoneAndDeliveryMethods deliveryMethods, boolean isBusiness) {
            getHost(controller).getCachedView().navigate(PluginSection.LOGIN, new PasscodePresenter(this, getHost(controller), deliveryMethods, isBusiness, OtpRequestFactory.OtpFlow.LOGIN));
        }

        /**
         * Steps back out of the LOGIN section.
         */
        @Override
        public void onDismiss() {
            OperationList.OperationListBuilder builder = new OperationList.OperationListBuilder();
            builder.back(PluginSection.LOGIN);
            getHost(controller).getCachedView().navigateTo(builder.build());
        }

        /**
         * An action of "login" goes to the failure handler; any other action is passed to the
         * router.
         */
        @Override
        public void onRequestError(ApiResponse response) {
            if (response.getAction().equalsIgnoreCase("login")) {
                getResponseHandler(controller).handle(response);
            } else {
                getRouter(controller).route(response);
            }
        }

        /**
         * Parses the delivery options from the response and opens the delivery method screen; the
         * loading state is cleared 100 ms later.
         */
        @Override
        public void handleDelivery(final ApiResponse response) {
            OtpPhoneAndDeliveryMethods deliveryMethods = OtpRequestFactory.parseDeliveryOptions(response);
            getHost(controller).getCachedView().navigate(PluginSection.LOGIN, new DeliveryMethodPresenter(this, getHost(controller), deliveryMethods, OtpRequestFactory.OtpFlow.LOGIN));
            MainThread.postDelayed(() -> dismissLoading(), 100);
        }

        @Override
        public String getTitle2() { return ""; }

        @Override
        public String getScreenName() { return ""; }

        @Override
        public boolean isHandledByHost(ApiResponse response) {
            return callbacks.StepUtils.isHandledByHost(this, response);
        }
    }
}
