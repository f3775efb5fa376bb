/*
 * Wraps a biometric authentication request to the core controller as a callable suspend object. It
 * turns the controller's result into a Boolean return or a thrown exception tagged with a code.
 */
package com.belnevio

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.biometric.BiometricPrompt
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

internal class AuthenticateLambda(val application: Application,
                                  val inputEventBase: FragmentActivity,
                                  val prompt: BiometricPrompt.PromptInfo,
                                  val callback: DeviceAccessBiometricsCallback) {
    @Throws(InMobileException::class)
    suspend operator fun invoke(coroutineScope: Any): Boolean {
        // Records the call in API statistics before the controller is reached, so it is stored
        // even when authentication fails.
        ApiStats.store("a_apiStatsMMEControllerauthenticate", "MMEController:authenticate:")
        val res = this.run {
            MMECore.instance.mmeController.authenticate(application, inputEventBase, prompt, callback)
        }
        // Both success and a non-null result are needed to return normally; anything else takes
        // the error branch.
        if (res.isSuccess && res.result != null) {
            Bio.trace()
            return res.result as Boolean
        } else {
            Bio.trace()
            val exception: InMobileException = res.error!!
            // Prefixes 7018 to the controller's error code before rethrowing it.
            exception.prependCode("7018")
            throw exception
        }
    }
}
