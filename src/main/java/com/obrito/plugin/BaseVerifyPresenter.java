/*
 * Runs an identity verification step. Subclasses supply the card/CVV request, the SSN/ZIP request
 * and a generic request, and this class hands each one to ShopperSdk.execute, posts the result
 * back with MainThread.post and passes it to handleResult. A status code from 300 to 399 counts as
 * success and goes to routeResponse, which branches on the response action: a card or SSN check
 * may open a biometric prompt, "delivery" opens the OTP delivery choices, and any other action
 * adds its allowed sections to the shared selection state. Any other status code, or an exception,
 * ends in showError, which returns home and sends the message to the metrics tracker.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;

import callbacks.StepUtils;
import com.google.gson.JsonArray;
import com.obrito.plugin.otp.DeliveryMethodPresenter;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods;
import com.obrito.plugin.otp.OtpRequestFactory;
import com.obrito.plugin.otp.PasscodePresenter;

public abstract class BaseVerifyPresenter implements OtpRequestFactory.OtpCallbacks {
    public final DigitalCardPreferences authState;
    /**
     * Taken from the session when the presenter is built; routeResponse adds the allowed sections
     * of each successful response to it.
     */
    public SelectionState sectionHandler;
    public final SypiSdk session;

    public BaseVerifyPresenter(SypiSdk session, DigitalCardPreferences authState) {
        this.session = session;
        this.authState = authState;
        this.sectionHandler = session.getSelectionState();
    }

    public abstract void onVerified(boolean isAutomatedRequest);

    public abstract ApiResponse buildRequest(String cardNumber, String cvv);

    public abstract ApiResponse buildAltRequest(String ssn, String zip);

    public abstract ApiResponse buildResponse();

    @Override
    public final String getTitle2() {
        return StepUtils.getTitle2(this);
    }

    @Override
    public final boolean isHandledByHost(ApiResponse apiResponse) {
        return StepUtils.isHandledByHost(this, apiResponse);
    }

    public abstract String getCvvField();

    public abstract String getSsnField();

    public abstract OtpRequestFactory.OtpFlow getOtpPurpose();

    public abstract boolean hasSections(ApiResponse response);

    public abstract String getMode();

    /**
     * The flow is reset, which navigates home, before the message is posted. The error alert is
     * tagged with the subclass's getMode().
     */
    public void showError(String error) {
        resetFlow();
        DialogUtils.postMessage(error);
        session.getMetricsTracker()
                .errorAlert(getMode(), error)
                .send();
    }

    /**
     * Passes a null isCard, so a failure reaching this path never clears stored fingerprints.
     */
    public void onFailure(ApiResponse response) {
        handleResult(response, null, false);
    }

    public void routeResponse(ApiResponse successResponse) {
        String action = successResponse.getAction();
        // A null action throws from the string switch; when this is called from handleResult, that
        // exception is caught there and shown as the generic error.
        switch (action) {
            case "cvv":
                // With stored card fingerprints, a biometric prompt decides whether to replay
                // them; without any, the subclass is told verification passed, with true.
                if (authState.hasCardFingerprints()) {
                    checkBiometric(true);
                } else {
                    onVerified(true);
                }
                break;
            case "ssn":
                if (authState.hasSsnZipFingerprints()) {
                    checkBiometric(false);
                } else {
                    onVerified(false);
                }
                break;
            case "delivery":
                // A delivery response that cannot be parsed into phone and delivery options is
                // shown as an error instead of opening the OTP screen.
                OtpPhoneAndDeliveryMethods pamd = OtpRequestFactory.parseDeliveryOptions(successResponse);
                if (pamd == null) {
                    showError("Invalid OTP Response");
                } else {
                    onDeliveryOptions(pamd);
                }
                break;
            default:
                // An "allowed_sections" array takes precedence; without one, the action string is
                // added as the only section. For example, action "profile" with no array adds
                // "profile". If the subclass then finds no sections, the user sees the generic
                // error and the flow finishes.
                JsonArray sections = JsonUtils.getArray(successResponse.getJson(), "allowed_sections");
                if (sections != null) {
                    sectionHandler.addAll(sections);
                } else {
                    sectionHandler.addItem(successResponse.getAction());
                }
                if (!hasSections(successResponse)) {
                    showError("Sorry, we were unable to complete your request at this time. Please try again.");
                    finishFlow();
                }
                break;
        }
    }

    public void goToHome() {
        session.getCachedView().goHome();
    }

    public void finishFlow() {
        goToHome();
    }

    /**
     * Goes home, then runs finishFlow, which goes home again by default; a subclass that overrides
     * finishFlow gets its own finish step after that navigation.
     */
    public void resetFlow() {
        goToHome();
        finishFlow();
    }

    public void hideLoading() {
        session.getCachedView().startTimer();
    }

    /**
     * The request from buildResponse is built through ShopperSdk.execute, and its result reaches
     * handleResult on the main thread with no card flag and as not user-triggered.
     */
    public void startVerification() {
        hideLoading();
        ShopperSdk.execute(() -> requestOtp());
    }

    /**
     * A card check replays the stored card fingerprint pair, and an SSN check replays the SSN/ZIP
     * pair. The result is handled as user-triggered, so a failure clears the matching stored
     * values.
     */
    private void verifyWithBiometric(final boolean isCard) {
        ApiResponse response = isCard
                ? buildRequest(authState.getCardFingerprintC(), authState.getCardFingerprintD())
                : buildAltRequest(authState.getSsnFingerprint(), authState.getZipFingerprint());
        MainThread.post(() -> handleResultFlag(response, isCard));
    }

    private void retry(ApiResponse response) {
        onFailure(response);
    }

    private void requestOtp() {
        ApiResponse response = buildResponse();
        MainThread.post(() -> retry(response));
    }

    public void checkBiometric(final boolean isCard) {
        // Unavailable biometrics, or a declined biometric opt-in, clears stored credentials for
        // this type and treats it as verified.
        if (!BiometricPrefs.isBiometricAvailable(session.getAppContext()) || BiometricPrefs.isBiometricOptInDeclined()) {
            authState.clearFingerprints(isCard);
            onVerified(isCard);
        } else {
            // Cancel, temporary lockout and permanent lockout close the prompt and fall back to
            // onVerified without using stored values. Any other error finishes the flow. Success
            // replays the stored credentials through verify.
            BiometricAuthHelper helper = new BiometricAuthHelper(session);
            helper.showPrompt(new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errorMessage) {
                    super.onAuthenticationError(errorCode, errorMessage);
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                            || errorCode == BiometricPrompt.ERROR_LOCKOUT
                            || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                        helper.cancelPrompt();
                        onVerified(isCard);
                    } else {
                        finishFlow();
                    }
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    verify(isCard);
                }
            }, getSsnField(), null, getCvvField());
        }
    }

    public void handleResult(ApiResponse response, Boolean isCard, boolean isUserTriggeredRequest) {
        // Navigates home before looking at the response, whatever the outcome.
        goToHome();
        try {
            int code = response.getStatusCode();
            // Only 3xx codes are routed. For example, 302 goes to routeResponse, while 200 or 500
            // take the error branch.
            if (code >= 300 && code < 400) {
                routeResponse(response);
            } else {
                // Stored fingerprints are cleared only when the card flag is known and the request
                // is user-triggered, which is the biometric replay path through handleResultFlag.
                if (isCard != null && isUserTriggeredRequest) {
                    authState.clearFingerprints(isCard);
                }
                String message = response.getMessage();
                // A null or empty server message is replaced by the generic apology.
                if (TextUtils.isEmpty(message)) {
                    message = "Sorry, we were unable to complete your request at this time. Please try again.";
                }
                showError(message);
            }
        } catch (Exception e) {
            Logger.logException(e);
            showError("Sorry, we were unable to complete your request at this time. Please try again.");
        }
    }

    // OtpCallbacks
    @Override
    public void onDeliveryOptions(OtpPhoneAndDeliveryMethods pamd) {
        // This presenter becomes the OTP callbacks, so later delivery and passcode outcomes come
        // back to the methods below.
        DeliveryMethodPresenter ro = new DeliveryMethodPresenter(this, session, pamd, null, getOtpPurpose());
        session.getCachedView().navigateToModel(ro);
    }

    @Override
    public void onOptionsReady(OtpPhoneAndDeliveryMethods pamd, boolean requestPasscode) {
        PasscodePresenter p = new PasscodePresenter(this, session, pamd, requestPasscode, null, getOtpPurpose());
        session.getCachedView().navigateToModel(p);
    }

    @Override
    public void onDismiss() {
        finishFlow();
    }

    @Override
    public void onRequestError(ApiResponse response) {
        onFailure(response);
    }

    public void verify(final boolean isCard) {
        hideLoading();
        ShopperSdk.execute(() -> verifyWithBiometric(isCard));
    }

    @Override
    public String getScreenName() {
        return "";
    }

    /**
     * The boolean is boxed into the card flag, and the request is always marked user-triggered.
     */
    private void handleResultFlag(ApiResponse changePassword, boolean isUserTriggeredRequest) {
        handleResult(changePassword, isUserTriggeredRequest, true);
    }
}
