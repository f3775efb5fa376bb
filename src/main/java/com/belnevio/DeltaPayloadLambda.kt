/*
 * Checks the selection list, asks the shared MME from MMECore for a delta request payload, and
 * records an ApiStats entry. It then passes the payload and any error, with code 6007 added in
 * front, to the byte-array callback. The scope argument is not used.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class DeltaPayloadLambda(
    private val requestSelectionList: List<String>?,
    private val deltaRequestTag: String?,
    private val byteArrayCallback: InMobileByteArrayCallback
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // A null or empty list ends the call with error code 1215 before the MME is reached.
            if (requestSelectionList.isNullOrEmpty()) {
                byteArrayCallback.onComplete(
                    null,
                    InvalidParameterException("MISSING_PARAMETER : REQUEST_SELECTION_LIST", "1215", "RequestSelectionList is null or empty")
                )
                return
            }
        } catch (e: Exception) {
            e.bio()
        }
        Bio.trace()
        val mme = MMECore.instance.mme
        // The non-null assertion relies on the guard above returning when the list is null.
        val result = mme.generateDeltaRequestPayload(requestSelectionList!!, deltaRequestTag)
        Bio.trace()
        ApiStats.store(
            "MME:generateDeltaRequestPayload:",
            "MME:generateDeltaRequestPayload:"
        )
        Bio.trace()
        try {
            val payload: ByteArray? = result.result
            val error: InMobileException? = result.error
            // Adds 6007 in front of the MME error's code. When there is no error this step is
            // skipped and the callback gets a null error.
            error?.prependCode("6007")
            byteArrayCallback.onComplete(payload, error)
        } catch (e: Exception) {
            e.bio()
        }
    }
}
