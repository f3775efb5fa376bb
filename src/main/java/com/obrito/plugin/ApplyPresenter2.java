/*
 * Runs a credit card application request and routes its result to the next screen. runApply reads
 * the saved form data from the ApplyController, builds the request and hands parsing to
 * ShopperSdk.execute. parseResponse then feeds routeResult, which sends failures to errorHandler
 * and otherwise navigates within PluginSection.APPLY by approval type. OtpFlowListener, created in
 * the constructor as callbacks, drives the passcode screens for the DELIVERY case and feeds their
 * results back into routeResult. setErrorHandler should be called before any response arrives,
 * since each failure path calls errorHandler.
 */
package com.obrito.plugin;

import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

import callbacks.StepUtils;

public class ApplyPresenter2 {

    /**
     * As an inner class it reaches the outer session, flowState and routeResult, and it passes
     * itself to each OTP presenter as that presenter's handler.
     */
    public class OtpFlowListener implements SignInController.OtpHandler {


        @Override
        public void onOptionsReady(OtpPhoneAndDeliveryMethods maskedPhones, boolean phoneSelected) {
            final PasscodePresenter presenter = new PasscodePresenter(this, session, maskedPhones, phoneSelected, OtpRequestFactory.OtpFlow.APPLY);

            session.getCachedView().navigate(PluginSection.APPLY, presenter);
        }

        @Override
        public void onDismiss() {
            final OperationList.OperationListBuilder listBuilder = new OperationList.OperationListBuilder();
            listBuilder.popToRoot(PluginSection.APPLY);
            session.getCachedView().navigateTo(listBuilder.build());
        }

        /**
         * Reads the apply state at call time and routes the passcode response through the same
         * path as the first application response.
         */
        @Override
        public void onRequestError(ApiResponse apiResponse) {
            PreFillData formData = flowState.getApplyState();
            ShopperSdk.execute(() -> deliverResponse(apiResponse, formData));
        }

        @Override
        public void onDeliveryOptions(OtpPhoneAndDeliveryMethods maskedPhones) {
            final DeliveryMethodPresenter presenter = new DeliveryMethodPresenter(this, session, maskedPhones, OtpRequestFactory.OtpFlow.APPLY);
            session.getCachedView().navigate(PluginSection.APPLY, presenter);
        }

        @Override
        public void handleDelivery(ApiResponse apiResponse) {
            final OtpPhoneAndDeliveryMethods maskedPhones = OtpRequestFactory.parseDeliveryOptions(apiResponse);
            final DeliveryMethodPresenter deliveryPresenter = new DeliveryMethodPresenter(this, session, maskedPhones, OtpRequestFactory.OtpFlow.APPLY);
            session.getCachedView().navigate(PluginSection.APPLY, deliveryPresenter);
            // reset the navigation shortly after the delivery options are shown
            MainThread.postDelayed(this::resetSession, 100L);
        }

        @Override
        public String getScreenName() {
            return "";
        }

        @Override
        public String getTitle2() {
            return StepUtils.getTitle2(this);
        }

        @Override
        public boolean isHandledByHost(ApiResponse response) {
            return StepUtils.isHandledByHost(this, response);
        }

        private void deliverResponse(ApiResponse apiResponse, PreFillData formData) {
            routeResult(apiResponse, formData);
        }

        /**
         * Only restarts the cached view's timer; handleDelivery schedules it 100 ms after showing
         * the delivery options.
         */
        private void resetSession() {
            session.getCachedView().startTimer();
        }
    }

    public final SypiSdk session;
    public final ApplyController flowState;
    public SignInController.ResponseHandler errorHandler;
    public SignInController.OtpHandler callbacks;


    /**
     * flowState is read from the session once. callbacks comes from createCallbacks, which is
     * public and not final, so a subclass can supply a different OtpHandler.
     */
    public ApplyPresenter2(SypiSdk session) {
        this.session = session;
        this.flowState = session.getApplyController();
        this.callbacks = createCallbacks();
    }


    /**
     * The member type is set on the form data before the request is built from it. Parsing and
     * routing run inside ShopperSdk.execute rather than in this call.
     */
    public void runApply() {
        final PreFillData formData = flowState.getApplyState();

        flowState.setMemberType(formData);

        final ServiceRequest request = ApplyRequestFactory.creditCardApply(formData);

        ShopperSdk.execute(() -> processRawResponse(request, formData));
    }


    private void processRawResponse(ServiceRequest request, PreFillData formData) {
        parseResponse(request, formData);
    }

    /**
     * A null response, or the codes "400" or "500" (compared case-insensitively), goes to
     * errorHandler. Any other code, for example "404", is treated as a decision and parsed into
     * ApprovalInfo.
     */
    public final void routeResult(ApiResponse apiResponse,
                             PreFillData formData) {

        if (apiResponse == null) {
            errorHandler.handle(apiResponse);
            return;
        }

        final String code = apiResponse.getCode();
        final boolean serverError = "400".equalsIgnoreCase(code)
                || "500".equalsIgnoreCase(code);

        if (serverError) {
            errorHandler.handle(apiResponse);
            return;
        }

        final OperationList.OperationListBuilder listBuilder = new OperationList.OperationListBuilder();
        listBuilder.popToRoot(PluginSection.APPLY);

        // dispatchJson, notifyDecision and requestApproval run for every parsed decision before
        // the switch, so they fire for DELIVERY and unknown types too.
        final ApprovalInfo info = new ApprovalInfo(apiResponse, formData);
        flowState.dispatchJson(info.getSdp2Json());
        flowState.notifyDecision(info);
        flowState.requestApproval(info);
        switch (info.getApprovalType()) {
            case DELIVERY:
                // The apply state is not cleared here, so the form data stays available for the
                // passcode step, whose result returns through onRequestError.
                callbacks.handleDelivery(apiResponse);
                return;

            case APPROVAL:
                // A final decision clears the saved form and its preference. It then pops the
                // APPLY stack to its root and pushes the result screen in one navigation.
                flowState.setApplyState(null);
                flowState.clearApplyPreference();
                listBuilder.toViewControl(PluginSection.APPLY, new ApprovedPresenter(session, info));
                session.getCachedView().navigateTo(listBuilder.build());
                return;

            // Declined, fraud and referred decisions share one result screen and the same cleanup
            // as an approval.
            case DECLINED:
            case FRAUD:
            case REFERRED:
                flowState.setApplyState(null);
                flowState.clearApplyPreference();
                listBuilder.toViewControl(PluginSection.APPLY, new ApplyResultPresenter(session, info));
                session.getCachedView().navigateTo(listBuilder.build());
                return;

            default:
                errorHandler.handle(apiResponse);
        }

    }


    public final void parseResponse(ServiceRequest request,
                               PreFillData formData) {

        // Any Throwable while parsing is logged and leaves response null, so routeResult hands
        // null to errorHandler.
        ApiResponse response = null;
        try {
            response = ApiResponse.parse(request);

        } catch (Throwable err) {
            Logger.logException(err);
        }

        routeResult(response, formData);
    }


    /**
     * A null handler is ignored and the previous one stays.
     */
    public void setErrorHandler(SignInController.ResponseHandler handler) {
        if (handler != null) {
            this.errorHandler = handler;
        }
    }

    public SignInController.OtpHandler createCallbacks() {
        return new OtpFlowListener();
    }
}
