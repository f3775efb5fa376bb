/*
 * Produces a pending-messages request: the opaque object core generates it, the core's serializer
 * writes it out as a Payload, and the text is returned as bytes. A failed generation is passed
 * back with its error unchanged.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.models.Payload
import kotlinx.coroutines.CoroutineScope

internal class PendingMessagesRequestLambda(
    private val apiCoreImpl: ApiCoreImpl,
    private val core: IMMECore
) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<ByteArray> {
        val opaqueObjectResult = apiCoreImpl.getOpaqueObjectCore().generatePendingMessagesRequest()

        // Returning here means serialization runs only on a successful generation result.
        if (opaqueObjectResult.isSuccess.not()) {
            return InMobileResult(error = opaqueObjectResult.error)
        }

        val pendingMessagesRequestString = core.serializer.serialize(
            opaqueObjectResult.result,
            Payload::class.java
        )

        // Kotlin's toByteArray encodes the string as UTF-8.
        val pendingMessagesRequestBytes = pendingMessagesRequestString.toByteArray()

        return InMobileResult(true, pendingMessagesRequestBytes)
    }
}
