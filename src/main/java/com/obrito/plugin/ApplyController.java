/*
 * Holds the state of one session's credit application flow and reacts to its end. The flow data is
 * the prefill data, a saved apply state, the member type and an approval banner. The prefill data
 * and apply state are guarded by `lock`, while the member type, banner and `reset` use the
 * instance monitor. A static list of weakly held callbacks receives decisions and close events,
 * each posted to the main thread. `onApplyResult` runs the end of the flow in order: reset, log
 * out in the background, notify callbacks, then route to login. Several `is*` toggles read named
 * boolean settings through `NetworkHelper`.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyController implements PluginEventListener {

    /**
     * Static, so it is shared by every controller. It is held weakly so that registering does not
     * keep a caller alive. Entries whose referent has been collected are removed lazily, whenever
     * the list is walked under its own monitor.
     */
    public final static List<WeakReference<SypiApprovalData.Callback>> callbacks = new ArrayList<>();

    /**
     * Guards `preFillData`, `preApproved` and `applyState` inside `setPreFillData`,
     * `getPreFillData`, `getApplyState` and `setApplyState`.
     */
    public final Object lock = new Object();

    public final SypiSdk session;

    /**
     * A single slot, starting with an empty reference. `registerSdpCallBack` replaces it and
     * `dispatchJson` reads it, both while holding the `callbacks` monitor.
     */
    public WeakReference<SdpCallBack> sdpCallBack = new WeakReference<>(null);

    public ApplyPreFillData preFillData = null;

    /**
     * The setter and getter each build a new `PreFillData` from the one passed or stored, so the
     * field never holds the caller's own instance.
     */
    public PreFillData applyState = null;

    public boolean preApproved = false;

    /**
     * An empty string means no member type. `reset` restores this value, and `requestApproval`
     * treats it as contributing nothing to the promo id.
     */
    public String memberType = "";

    /**
     * The banner chosen by `requestApproval`. `reset` clears it.
     */
    public PromoBanner approvalRequest = null;

    public ApplyController(SypiSdk session) {

        this.session = session;

        session.registerView(this);
    }

    /**
     * Each of these four predicates returns false for null and otherwise reads one flag.
     * `isPayfoneApply` reads `consent`, `isPayfoneDecision` reads `isNewAccount`, `isNewApply`
     * reads `isPreapproved` and `isPreApprovedApply` reads `verified`.
     */
    public static boolean isPayfoneApply(PreFillData preFillData) {

        return preFillData != null && preFillData.consent;
    }

    public static boolean isPayfoneDecision(ApprovalInfo result) {
        return result != null && result.isNewAccount;
    }

    public static boolean isNewApply(ApprovalInfo result) {
        return result != null && result.isPreapproved;
    }

    public static boolean isPreApprovedApply(PreFillData preFillData) {
        return preFillData != null && preFillData.verified;
    }

    /**
     * Prefers `getMemberType()` and falls back to the "member_type" entry of the SDP data when
     * that is empty. Any throwable is swallowed and leaves the previous value in place, such as a
     * value that is not a String failing the cast. The fallback can store null.
     */
    public void setMemberType(PreFillData fillData) {

        if (fillData == null) {
            return;
        }

        try {

            String memberType = fillData.getMemberType();

            if (TextUtils.isEmpty(memberType)) {
                memberType = (String) fillData.getSdpData().get("member_type");
            }

            synchronized (this) {
                this.memberType = memberType;
            }
        } catch (Throwable ignore) {}
    }

    /**
     * Under `lock` it stores the data, derives `preApproved` (false for null) and drops any saved
     * apply state. The local copy lets the refresh branch run after the lock is released. The
     * `NEW_APPLY_DATA` event is dispatched on every call, including a null argument.
     */
    public void setPreFillData(ApplyPreFillData parameters) {

        boolean preApproved;

        synchronized (lock) {

            preFillData = parameters;
            preApproved = parameters != null && preFillData.isPreApproved();
            this.preApproved = preApproved;
            applyState = null;
        }

        if (preApproved) {
            session.getPmDataManager().setPendingRefresh(true);
        }

        session.dispatchEvent(PluginEvent.NEW_APPLY_DATA);
    }

    public ApplyPreFillData getPreFillData() {

        synchronized (lock) {
            return preFillData;
        }
    }

    public PreFillData getApplyState() {

        synchronized (lock) {
            // Returns null when nothing is saved, otherwise a fresh `PreFillData` built from the
            // stored one.
            return applyState != null ? new PreFillData(applyState) : null;
        }
    }

    public void setApplyState(PreFillData preFillData) {

        synchronized (lock) {

            if (preFillData == null) {
                applyState = null;
            } else {
                applyState = new PreFillData(preFillData);
            }
        }
    }

    public void notifyDecision(ApprovalInfo approvalInfo) {

        // Only `APPROVAL`, `FRAUD`, `DECLINED` and `REFERRED` map to a decision. Any other type
        // yields null and no callback is notified.
        SypiApprovalData.ApplyDecision decision = toApplyDecision(approvalInfo.getApprovalType());

        if (decision == null) {
            return;
        }

        // Walks the list under its monitor and removes collected entries. Each live callback is
        // then posted to the main thread with the decision and the approval data. The lambda
        // captures the callback strongly until it runs.
        synchronized (callbacks) {

            Iterator<WeakReference<SypiApprovalData.Callback>> iterator = callbacks.iterator();

            while (iterator.hasNext()) {

                SypiApprovalData.Callback callback = iterator.next().get();

                if (callback == null) {
                    iterator.remove();
                    continue;
                }

                MainThread.post(() -> dispatchDecision(callback, decision, approvalInfo));
            }
        }
    }

    public static void dispatchDecision(SypiApprovalData.Callback callback,
                                        SypiApprovalData.ApplyDecision decision,
                                        ApprovalInfo approvalInfo) {

        callback.onDecision(decision, approvalInfo.getApprovalData());

    }

    /**
     * The alias is "payfone" when the prefill data has its consent flag set, and "manual"
     * otherwise, including when the data is null.
     */
    public void trackBackNavigation(PreFillData preFillData) {

        session
        .getMetricsTracker()
        .event("apply", "apply navigation", "tap back")
        .setApplicationAlias(paymentMethodName(preFillData))
        .send();
    }

    public void trackClose(boolean payfone) {

        session
        .getMetricsTracker()
        .event("apply", "apply navigation", "tap close")
        .setApplicationAlias(payfone ? "payfone" : "manual")
        .send();
    }

    /**
     * Each `is*` toggle here reads one named boolean setting. "apply", "applyFormMembershipField"
     * and "applyApprovedContinueButton" pass false as the last argument, and the others pass true.
     */
    public final boolean isEbillEnabled() {

        return app.network.NetworkHelper.readBooleanSetting(session, "applyEbill", true);
    }

    public boolean isLoginApplyButtonEnabled() {

        return app.network.NetworkHelper.readBooleanSetting(session, "loginApplyButton", true);
    }

    /**
     * The ebill setting picks the first apply screen: the paperless options when it is on, the
     * credit terms when it is off.
     */
    public void openApplyScreen() {

        if (isEbillEnabled()) {

            session
            .getCachedView()
            .navigate(PluginSection.APPLY, new PaperlessOptionsPresenter(session));

        } else {

            session
            .getCachedView()
            .navigate(PluginSection.APPLY, new CreditTermsPresenter(session));
        }
    }

    /**
     * Clears only the flow results. `preFillData` and `preApproved` are left as they are, and the
     * monitor held is the instance, not `lock`.
     */
    public void reset() {

        synchronized (this) {

            applyState = null;
            memberType = "";
            approvalRequest = null;
        }
    }

    public void clearApplyPreference() {

        // Writing false to this key stops `isApplyPromptPending` from reporting a pending prompt.
        // That method reads the same key, with true as the fallback when it was never written.
        PluginPrefs
        .getEditor()
        .putBoolean("dbvsut.applyprefkey", false)
        .commit();
    }

    public boolean isApplyPromptPending() {

        return isApplyEnabled() &&
               PluginPrefs
                   .getPrefs()
                   .getBoolean("dbvsut.applyprefkey", true);
    }

    public boolean isApplyApprovedContinueEnabled() {
        return app.network.NetworkHelper.readBooleanSetting(session, "applyApprovedContinueButton", false);
    }

    /**
     * The order matters. State is reset and the cached view cleared before logout is queued on the
     * session, and close-event callbacks are notified before any navigation. The route pops back
     * to the apply root and then moves to login.
     */
    public void onApplyResult(ApprovalInfo.ApprovalType approvalType) {

        reset();

        session.getCachedView().clear();
        session.execute(() -> logout(this));

        notifyDecisionCallbacks(approvalType);

        OperationList operationList = new OperationList.OperationListBuilder()
            .popToRoot(PluginSection.APPLY)
            .toSection(PluginSection.LOGIN).build();

            // When the continue-button setting is on, the route is stored in the PM data manager
            // and the view is closed or backed out. Otherwise the route is navigated to at once.
            if (isApplyApprovedContinueEnabled()){
                session.getPmDataManager().setPmData(operationList);
                session.getCachedView().closeOrBack();
            } else {
                session.getCachedView().navigateTo(operationList);

            }

    }

    /**
     * Maps approval types to public decisions. `REFERRED` becomes `APPROVAL_PENDING`, and any type
     * without a case returns null.
     */
    public static SypiApprovalData.ApplyDecision toApplyDecision(ApprovalInfo.ApprovalType approvalType) {

        SypiApprovalData.ApplyDecision decision = null;

        switch (approvalType) {
            case APPROVAL:
                decision = SypiApprovalData.ApplyDecision.APPROVAL_SUCCESS;
                break;
            case FRAUD:
                decision = SypiApprovalData.ApplyDecision.APPROVAL_FRAUD;
                break;
            case DECLINED:
                decision = SypiApprovalData.ApplyDecision.APPROVAL_DECLINED;
                break;
            case REFERRED:
                decision = SypiApprovalData.ApplyDecision.APPROVAL_PENDING;
                break;
        }

        return decision;
    }

    /**
     * Works like `notifyDecision`, but posts `onCloseEvent` with the decision alone. It is reached
     * from `onApplyResult`, which has only an approval type.
     */
    public final void notifyDecisionCallbacks(ApprovalInfo.ApprovalType approvalType) {

        SypiApprovalData.ApplyDecision decision = toApplyDecision(approvalType);

        if (decision == null) {
            return;
        }

        synchronized (callbacks) {

            Iterator<WeakReference<SypiApprovalData.Callback>> iterator = callbacks.iterator();

            while (iterator.hasNext()) {

                SypiApprovalData.Callback callback = iterator.next().get();

                if (callback == null) {
                    iterator.remove();
                    continue;
                }

                MainThread.post(() -> callback.onCloseEvent(decision));
            }
        }
    }

    public boolean isApplyEnabled() {

        return app.network.NetworkHelper.readBooleanSetting(session, "apply", false);
    }

    public boolean isApplyFormMembershipEnabled() {

        return app.network.NetworkHelper.readBooleanSetting(session, "applyFormMembershipField", false);
    }


    /**
     * `LOGIN_UPDATED` clears the prompt preference and resets only when the login state is logged
     * in. `NEW_ENVIRONMENT` always resets. Other events are ignored. The session used here comes
     * from `SypiSdk.getInstance()`, not the field.
     */
    @Override
    public void onEvent(PluginEvent event) {

        SypiSdk session = SypiSdk.getInstance();

        switch (event) {
            case LOGIN_UPDATED:
                if (session.getSessionManager().getLoginState().isLoggedIn()) {
                    clearApplyPreference();
                    reset();
                }
                break;
            case NEW_ENVIRONMENT:
                reset();
                break;
        }
    }

    public void onDestroy() {

    }

    public static String paymentMethodName(PreFillData preFillData) {

        return isPayfoneApply(preFillData) ? "payfone" : "manual";
    }

    public static String resultMethodName(ApprovalInfo result) {

        return isPayfoneDecision(result) ? "payfone" : "manual";
    }

    public synchronized PromoBanner getApprovalRequest() {

        return approvalRequest;
    }

    /**
     * Builds the promo id as product type followed by member type, with either part empty when
     * absent. For example, "PLCC" and "GOLD" give "PLCCGOLD", and "PLCC" with no member type gives
     * "PLCC". That id is looked up in the "apply_approval" banners. A null argument leaves the
     * current banner unchanged.
     */
    public void requestApproval(ApprovalInfo approvalInfo) {

        if (approvalInfo == null) {
            return;
        }

        synchronized (this) {

            String promoCode = approvalInfo.getProductType();

            if (TextUtils.isEmpty(promoCode)) {
                promoCode = "";
            }

            String member = TextUtils.isEmpty(memberType) ? "" : memberType;

            String promoId = String.format("%s%s", promoCode, member);

            approvalRequest = session.getBannerManager()
                              .findBanner("apply_approval", promoId);

        }
    }

    /**
     * Collected callbacks are dropped and a callback already registered is not added twice.
     */
    public static void registerApplyApprovalCallback(SypiApprovalData.Callback callback) {

        synchronized (callbacks) {

            Iterator<WeakReference<SypiApprovalData.Callback>> iterator = callbacks.iterator();

            while (iterator.hasNext()) {

                SypiApprovalData.Callback item = iterator.next().get();

                if (item == null) {
                    iterator.remove();
                    continue;
                }

                // Duplicates are detected by reference identity, so two distinct callback objects
                // that are equal are both registered.
                if (item == callback) {
                    return;
                }
            }

            callbacks.add(new WeakReference<>(callback));
        }
    }

    public void registerSdpCallBack(SdpCallBack callBack) {
        synchronized (callbacks) {
            sdpCallBack = new WeakReference<>(callBack);
        }
    }

    /**
     * A null object or a collected callback means nothing is sent. The callback is read under the
     * monitor, but serializing to a string and posting to the main thread happen after it is
     * released.
     */
    public void dispatchJson(JsonObject jsonObject) {

        if (jsonObject == null) {
            return;
        }

        SdpCallBack callback;

        synchronized (callbacks) {

            callback = sdpCallBack.get();

            if (callback == null) {
                return;
            }
        }

        String value = jsonObject.toString();

        MainThread.post(() ->dispatchReceive(callback, value));
    }

    /**
     * A static entry point so the lambda queued by `onApplyResult` can reach the private `logout`.
     */
    public static void logout(ApplyController controller) {
        controller.logout();
    }

    /**
     * The logout result is only logged on failure; the progress is hidden either way so the view
     * can move on.
     */
    private void logout() {
        // Only `PluginException2` is caught. Any other exception still runs the `finally` block
        // before it propagates.
        try {
            session.createRequest("logout").executeSync();
        } catch (PluginException2 exception2) {
            Logger.logError("sypi", exception2.getMessage());
        } finally {
            session.getCachedView().startTimer();
        }
    }

    /**
     * Runs `onReceive` while holding the `callbacks` monitor. Registration, decision notification
     * and `dispatchJson` block until the callback returns.
     */
    public static void dispatchReceive(SdpCallBack callback, String value){
        synchronized (callbacks) {
            callback.onReceive(value);
        }
    }
}
