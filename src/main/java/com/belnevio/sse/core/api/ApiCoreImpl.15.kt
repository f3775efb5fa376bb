package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.payload.IOpaqueObjectCore
import com.belnevio.sse.models.Payload

// This part holds the UBA payload generation, which builds a payload through the opaque
// object core and serializes the result to bytes.
// Members used here but declared in other parts of the class:
//   fun nextState(): Int
//   internal val opaqueObjectCore: IOpaqueObjectCore
class ApiCoreImpl : IApiCore {

    /**
     * These values live in the companion object, so every ApiCoreImpl instance reads and rewrites
     * the same state.
     */
    companion object {
        @JvmField
        var modulus = 2

        @JvmField
        var offset: Int = 0

        @JvmField
        var stateCode: Int = 0

        @JvmField
        var expectedRemainder: Int = 0
    }

    override suspend fun generateUbaPayload(payload: String): InMobileResult<ByteArray?> {

        // Refresh the state values when the check does not hold
        if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
            // Runs only when (offset + stateCode) * stateCode % modulus differs from
            // expectedRemainder; with the start values, (0 + 0) * 0 % 2 = 0 matches, so no refresh
            // happens.
            stateCode = nextState()
            expectedRemainder = nextState()
        }

        // Whitespace-only input is rejected here, before the opaque object core is called.
        if (payload.isBlank()) {
            return InMobileResult.errorResult("Uba Payload is empty", "", "")
        }

        //payload生成
        val result: InMobileResult<Payload> = opaqueObjectCore.generateUbaPayload(payload)

        if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
            stateCode = nextState()
            expectedRemainder = nextState()
        }

        // byte array化
        val resultByte: ByteArray? = result.result?.let { noNullablePayload ->
            MMECore.getInstance().serializer.serialize(noNullablePayload, Payload::class.java)
                .toByteArray()
        }

        // resultByte is null when the core returned no payload.
        return InMobileResult(result = resultByte)
    }

}
