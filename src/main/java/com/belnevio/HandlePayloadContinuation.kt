/*
 * Suspend step that passes an opaque byte array to the shared MMECore's handlePayload and gives
 * the outcome to a map callback. A null or empty array is rejected up front with an
 * InvalidParameterException coded 1253, then returns. Otherwise the result and error both go to
 * the same callback, and the scope argument is never read.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class HandlePayloadContinuation(
    private val bs: ByteArray?,
    private val callback: InMobileCallback<Map<String, Any>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (bs == null || bs.isEmpty()) {
            try {
                Bio.trace()
                callback.onComplete(
                    null,
                    InvalidParameterException("MISSING_PARAMETER : OPAQUE_OBJECT", "1253", "OpaqueObject is null or empty")
                )
                return
            } catch (e: Exception) {
                e.bio()
            }
        }

        Bio.trace()
        val mme = MMECore.instance.mme

        val decryptionResult = mme.handlePayload(bs!!)
        Bio.trace()
        // The call is stored in ApiStats only after handlePayload returns, so a call that throws
        // is not recorded.
        ApiStats.store("MME:handlePayload:", "MME:handlePayload:")

        Bio.trace()
        try {
            val decryptedPayload = decryptionResult.result
            // A null error stays null, while a non-null error gets 6009 prepended and is passed on
            // as the same instance.
            val iMobileException = decryptionResult.error?.also { it.prependCode("6009") }

            callback.onComplete(decryptedPayload, iMobileException)
        } catch (th: Exception) {
            th.bio()
        }
    }

    companion object {
        fun one(): Int = 1

        fun fiftyTwo(): Int = 52

        fun zero(): Int = 0

        fun two(): Int = 2
    }
}
