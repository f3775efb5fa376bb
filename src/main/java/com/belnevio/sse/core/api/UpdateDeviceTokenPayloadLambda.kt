/*
 * Produces an update-device-token payload for the given token: the opaque object core generates
 * it, the core's serializer writes it as a Payload, and the text is returned as UTF-8 bytes.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.models.Payload
import kotlinx.coroutines.CoroutineScope

internal class UpdateDeviceTokenPayloadLambda(
    private val apiCoreImpl: ApiCoreImpl,
    private val token: String,
    private val core: IMMECore
) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<ByteArray> {
        val opaqueObjectResult = apiCoreImpl.getOpaqueObjectCore()
            .generateUpdateDeviceTokenPayload(token)

        // A generation error is returned as is, so serialization is skipped when the result is
        // unusable.
        if (opaqueObjectResult.isSuccess.not()) {
            return InMobileResult(error = opaqueObjectResult.error)
        }

        val updateDeviceTokenPayloadString = core.serializer.serialize(
            opaqueObjectResult.result,
            Payload::class.java
        )

        val updateDeviceTokenPayloadBytes = updateDeviceTokenPayloadString.toByteArray()

        return InMobileResult(true, updateDeviceTokenPayloadBytes)
    }
}
