/*
 * Builds a list-request payload from selection constraints and a token, then delivers the
 * resulting bytes or error to the callback. Null or empty constraints stop early with an
 * InvalidParameterException coded 1196, and the payload generator is not called. Otherwise the
 * generator runs, an ApiStats entry is stored, and any returned error has 6006 prepended before
 * onComplete.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal suspend fun listRequest(
    coroutineScope: CoroutineScope,
    selectionListConstraints: List<String>?,
    token: String?,
    callback: InMobileByteArrayCallback
) {
    when {
        // Null and empty lists take the same path, so the caller gets code 1196 either way.
        selectionListConstraints.isNullOrEmpty() -> {
            Bio.trace()

            try {
                callback.onComplete(null, InvalidParameterException("MISSING_PARAMETER : REQUEST_SELECTION_LIST", "1196", "RequestSelectionList is null or empty"))
            } catch (e: Exception) {
                e.bio()
            }
        }
        else -> {
            Bio.trace()

            // The generator runs outside the try, so an exception it throws propagates out of this
            // suspend function instead of reaching the callback.
            val messageWithDeviceTokenRequestEnvelope =
                MMECore.instance.mme.generateListRequestPayload(selectionListConstraints, token)
            Bio.trace()

            ApiStats.store("MME:generateListRequestPayload:", "MME:generateListRequestPayload:")

            Bio.trace()

            try {
                val byteArray: ByteArray? = messageWithDeviceTokenRequestEnvelope.result
                val inMobileException: InMobileException? = messageWithDeviceTokenRequestEnvelope.error
                when {
                    inMobileException != null -> {
                        // Tags the error with this call's code before delivery; result and error
                        // are both passed, so the callback must check the error.
                        inMobileException.prependCode("6006")
                    }
                }
                callback.onComplete(byteArray, inMobileException)
            } catch (e: Exception) {
                e.bio()
            }
        }
    }
}
