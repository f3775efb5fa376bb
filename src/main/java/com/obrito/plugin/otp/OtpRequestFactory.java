/*
 * Builds and sends the two server calls of an OTP flow: asking for a passcode to be delivered, and
 * submitting the code the user typed. Each OtpFlow value names the request and submit endpoints
 * for one feature. The static methods turn a flow plus user input into a ServiceRequest, which
 * ApiResponse.parse turns into a response. OtpCallbacks is how the presenters report results,
 * navigation and titles back to whoever started the flow.
 */
package com.obrito.plugin.otp;

import com.google.gson.Gson;
import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.ServiceRequest;

public class OtpRequestFactory {

    /**
     * Presenters consult isHandledByHost before acting on a response. onOptionsReady follows a
     * successful delivery request, and onDeliveryOptions returns the user to method selection.
     */
    public interface OtpCallbacks {

        String getScreenName();

        void onDeliveryOptions(OtpPhoneAndDeliveryMethods option);

        void onOptionsReady(OtpPhoneAndDeliveryMethods otpOptions, boolean otpRequestsAllowed);

        void onDismiss();

        void onRequestError(ApiResponse response);

        boolean isHandledByHost(ApiResponse response);

        String getTitle2();
    }

    // Supported otp flows
    public enum OtpFlow {
        LOGIN("login_otp_request", "login_otp_submit"),
        DIGITAL_CARD("digital_card_otp_request", "digital_card_otp_submit"),
        APPLY("credit_card_apply_otp_request", "credit_card_apply_otp_submit"),
        LOOKUP_USER("lookup_userid_otp_request", "lookup_userid_otp_submit"),
        PASSWORD_RESET("password_reset_otp_request", "password_reset_otp_submit"),
        REGISTRATION("user_registration_otp_request", "user_registration_otp_submit"),
        VIEW_EDIT_PROFILE("edit_profile_otp_request", "edit_profile_otp_submit"),
        UNFREEZE_ACCOUNT("credit_card_unfreeze_otp_request", "credit_card_unfreeze_otp_submit"),
        WALLETS("wallets_otp_request", "wallets_otp_submit");

        public final String requestEndpoint;
        public final String submitEndpoint;

        OtpFlow(String requestStr, String submitStr) {
            requestEndpoint = requestStr;
            submitEndpoint = submitStr;
        }

        public static String getRequestEndpoint(OtpFlow otpFlow) {
            return otpFlow.requestEndpoint;
        }

        public static String getSubmitEndpoint(OtpFlow otpFlow) {
            return otpFlow.submitEndpoint;
        }
    }

    /**
     * Called by DeliveryMethodPresenter from a ShopperSdk.execute task; the result is then posted
     * back to the main thread.
     */
    public static ApiResponse sendDeliveryRequest(final OtpFlow flow,
                                                  final String deliveryMethodId,
                                                  final String phoneNumId) {

        return ApiResponse.parse(buildDeliveryRequest(flow, deliveryMethodId, phoneNumId));
    }

    public static ServiceRequest buildDeliveryRequest(final OtpFlow flow,
                                                      final String deliveryMethodId,
                                                      final String phoneNumId) {

        final ServiceRequest request = new ServiceRequest(OtpFlow.getRequestEndpoint(flow));
        // The profile id is enabled on both request kinds, and the ids are passed through as
        // given, without checks.
        request.enableProfileId();

        request.addStringField("delivery_mode", deliveryMethodId);
        request.addStringField("phone_number", phoneNumId);

        return request;
    }

    /**
     * Gson maps the JSON keys directly onto the snake_case fields of OtpPhoneAndDeliveryMethods.
     */
    public static OtpPhoneAndDeliveryMethods parseDeliveryOptions(ApiResponse response) {
        return new Gson().fromJson(response.getJson(), OtpPhoneAndDeliveryMethods.class);
    }

    public static ApiResponse sendCodeRequest(final OtpFlow flow, final String code) {
        return ApiResponse.parse(buildCodeRequest(flow, code));
    }

    /**
     * The code arrives already formatted by the host's input formatter in PasscodePresenter.
     */
    public static ServiceRequest buildCodeRequest(final OtpFlow flow, final String code) {
        final ServiceRequest request = new ServiceRequest(OtpFlow.getSubmitEndpoint(flow));

        request.addStringField("code", code);
        request.enableProfileId();

        // Only the registration flow adds a fingerprint to the code submission.
        if (flow.equals(OtpFlow.REGISTRATION)) request.addFingerprint();

        return request;
    }
}
