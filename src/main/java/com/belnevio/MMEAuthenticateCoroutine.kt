package com.belnevio

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.ext.bio
import com.belnevio.sse.utilities.ApiStats

/** Shows the biometric prompt through the engine; the outcome goes to the caller's callback. */
internal class MMEAuthenticateCoroutine(
    private val activity: FragmentActivity,
    private val promptInfo: BiometricPrompt.PromptInfo,
    private val callback: DeviceAccessBiometricsCallback
) {
    @Throws(InMobileException::class)
    suspend operator fun invoke() {
        Bio.trace()
        val result = MMECore.instance.mme.authenticate(activity, promptInfo, callback)
        bio { ApiStats.store("MME:authenticate:", "MME:authenticate:") }
        result.error?.let { throw it.prependCode("6019") }
    }
}
