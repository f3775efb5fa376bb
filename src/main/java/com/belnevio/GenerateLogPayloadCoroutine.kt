/*
 * Asks the core engine for a log payload and passes the result to the callback. When logging is
 * enabled, a null or empty custom log map is rejected before the engine is called. When logging is
 * disabled, the map goes to the engine unchanged, even if it is null.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

class GenerateLogPayloadCoroutine(
    private val keys: List<String>?,
    private val customLogMap: Map<String, String>?,
    private val sessionId: String?,
    private val disclosures: Map<MMEConstants.DISCLOSURES, Boolean>?,
    private val logEnabled: Boolean,
    private val callback: InMobileCallback<ByteArray>
) {

    suspend operator fun invoke() {

        if(logEnabled)
        {
            try {
                // A null or empty map reports code 2139 through the callback and returns, so the
                // engine is never called.
                if (customLogMap == null || customLogMap.isEmpty()) {
                    Bio.trace()
                    callback.onComplete(
                        null, InvalidParameterException(
                            "MISSING_PARAMETER : CUSTOM_LOG",
                            "2139",
                            "CustomLogMap is null"
                        )
                    )
                    return
                }
            } catch (e: Exception) {
                e.bio()
            }
        }

        Bio.trace()
        // Null keys become an empty list; the other arguments are passed unchanged.
        val result = MMECore.instance.mme.generateLogPayload(keys ?: listOf(), customLogMap, sessionId, disclosures)
        Bio.trace()
        ApiStats.store("MME:generateLogPayload:", "MME:generateLogPayload:")
        Bio.trace()
        try {
            with(result) {
                // Any returned error gets code 6004 prepended before the callback receives it.
                result.error?.prependCode("6004")
                callback.onComplete(result.result, result.error)
            }
        } catch (e: Exception) {
            e.bio()
        }
    }
}
