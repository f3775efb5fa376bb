/*
 * Checks that the device can run biometric authentication and, if so, shows the biometric prompt.
 * Prompt outcomes go to the supplied callback on a new single-thread executor. A failed check
 * throws an InMobileException, which is caught and wrapped as a failed InMobileResult instead of
 * propagating.
 */
package com.belnevio.sse.core.api

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import android.app.KeyguardManager
import android.content.Context

internal class BiometricAuthCoroutine(
    private val fragmentActivity: FragmentActivity,
    private val callback: DeviceAccessBiometricsCallback,
    private val promptInfo: BiometricPrompt.PromptInfo
) {
    /**
     * A true result only means the prompt was started, not that the user authenticated, since the
     * outcome reaches the callback later.
     */
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<Boolean> = try {
        val executor = Executors.newSingleThreadExecutor()
        val biometricPrompt = BiometricPrompt(fragmentActivity, executor, callback)

        val context = MMECore.instance.appContext
        val biometricManager = BiometricManager.from(context)
        val authenticateStatus = biometricManager.canAuthenticate()
        // Checks run in a fixed order, so a device with no usable hardware reports 1469 even if it
        // also lacks a secure lock screen or enrolled biometrics.
        when (authenticateStatus) {
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            -> throw InMobileException(
                errorName = "HW_UNAVAILABLE_OR_UNSUPPORTED_DEVICE",
                errorCode = "1469",
                description = "Biometric hardware is not available"
            )
        }

        // Throws 1470 when the keyguard service is absent or no secure lock screen is set.
        val keyguardManager =
            (MMECore.instance.appContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?)
                ?.takeIf { it.isKeyguardSecure } ?: throw InMobileException(
                errorName = "LOCK_SCREEN_SECURITY_NOT_ENABLED",
                errorCode = "1470",
                description = "Lock screen is not enabled"
            )

        when (authenticateStatus) {
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> throw InMobileException(
                errorName = "NO_ENROLLED_BIOMETRIC",
                errorCode = "1471",
                description = "There is no enrolled supported biometrics on the device"
            )
        }

        biometricPrompt.authenticate(promptInfo)
        InMobileResult(true, true)
    } catch (e: InMobileException) {
        InMobileResult(false, false, e)
    }
}
