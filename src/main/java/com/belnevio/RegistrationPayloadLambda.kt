/*
 * Asks the shared MME from MMECore for a registration payload and records in ApiStats which form
 * of the call was used. It then passes the payload and any error, with 6002 added in front of its
 * code, to the byte-array callback.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class RegistrationPayloadLambda(
    private val registrationParams: Map<String, String>?,
    private val registrationTag: String?,
    private val byteArrayCallback: InMobileCallback<ByteArray>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        Bio.trace()
        val mme = MMECore.instance.mme
        // Unlike the delta path, null params and a null tag go to the MME without any check.
        val result = mme.generateRegistrationPayload(registrationParams, registrationTag)
        Bio.trace()
        // Stats are keyed by whether the full-argument overload was used
        if (registrationParams != null && registrationTag != null) {
            ApiStats.store(
                "MME:generateRegistrationPayload:",
                "MME:generateRegistrationPayload:"
            )
        } else {
            ApiStats.store(
                "MME:Overloads:generateRegistrationPayload:",
                "MME:Overloads:generateRegistrationPayload:"
            )
        }
        Bio.trace()
        try {
            val payload: ByteArray? = result.result
            val error: InMobileException? = result.error
            error?.prependCode("6002")
            byteArrayCallback.onComplete(payload, error)
        } catch (e: Exception) {
            e.bio()
        }
    }
}
