package callbacks;

import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.otp.OtpRequestFactory;

/**
 * The default bodies of OtpRequestFactory.OtpCallbacks: no title of its own (the OTP screens then
 * use their configured one) and no response the host takes over.
 */
public final class StepUtils {

    private StepUtils() {
    }

    public static String getTitle2(OtpRequestFactory.OtpCallbacks callbacks) {
        return null;
    }

    public static boolean isHandledByHost(OtpRequestFactory.OtpCallbacks callbacks, ApiResponse response) {
        return false;
    }
}
