/*
 * Each static method pairs a service request built by ApplyRequestFactory with a new
 * JsonPassthroughConverter in a SyfRequest typed to JsonObject. Nothing is sent here, and the
 * caller chooses when to run it, through make or getNow. If a factory call returns null, the
 * SyfRequest constructor throws IllegalArgumentException.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

public class ApplyPublicApi {
    /**
     * The phone and token go to the factory exactly as received, with no formatting at this level.
     */
    public static SyfRequest<JsonObject> buildRequestApplyOtp(String phone, String token) {
        return new SyfRequest<>(ApplyRequestFactory.otpRequest(phone, token), new JsonPassthroughConverter());
    }

    public static SyfRequest<JsonObject> buildRequestApplyOtpSubmit(String token) {
        return new SyfRequest<>(ApplyRequestFactory.otpSubmit(token), new JsonPassthroughConverter());
    }

    public static SyfRequest<JsonObject> buildRequestApplyStep1(boolean isEnrolled, String email) {
        return new SyfRequest<>(ApplyRequestFactory.paperlessEnrollment(isEnrolled, email), new JsonPassthroughConverter());
    }

    public static SyfRequest<JsonObject> buildRequestApplyStepO(PreFillData data) {
        return new SyfRequest<>(ApplyRequestFactory.applyRequest(data), new JsonPassthroughConverter());
    }

    public static SyfRequest<JsonObject> buildRequestQuickScreenApplyStep0(PreFillData data) {
        return new SyfRequest<>(ApplyRequestFactory.quickScreenRequest(data), new JsonPassthroughConverter());
    }

    public static SyfRequest<JsonObject> buildRequestQuickScreenApplyStep1(boolean isEnrolledPaperless, String email) {
        return new SyfRequest<>(ApplyRequestFactory.quickScreenEnrollment(isEnrolledPaperless, email), new JsonPassthroughConverter());
    }
}
