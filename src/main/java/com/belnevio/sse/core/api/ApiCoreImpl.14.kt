package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.models.Payload
import ud.f0

// This excerpt shows part of the ApiCoreImpl class and covers the registration payload generation.
// Members used here that are declared elsewhere in the class:
//   fun nextStateValue(): Int
//   val opaqueObjectCore: IOpaqueObjectCore
class ApiCoreImpl : IApiCore {

    companion object {
        @JvmField
        var stateCode = 0

        @JvmField
        var expectedRemainder = 0

        @JvmField
        var offset = 0

        @JvmField
        var modulus = 2
    }

    /**
     * Returns an error before touching opaqueObjectCore when MMECore is not initialized; otherwise
     * the serialized Payload bytes or the generator's error.
     */
    override suspend fun generateRegistration(
        encryptedTCD: Map<String, String>,
        fcmToken: String,
        includeDeviceToken: Boolean
    ): InMobileResult<ByteArray> {
        stateCode = 19
        stateCode = nextStateValue()
        // stateCode is updated before this check, so it changes even on the early return.
        if (!MMECore.instance.isInitialized()) {
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
        }
        val mmeCore = MMECore.instance
        val registration = f0.b {
            val payloadResult = opaqueObjectCore.generateRegistrationPayload(encryptedTCD, fcmToken)
            if (!payloadResult.isSuccess) {
                // A failed payload keeps its original error and carries no bytes.
                return@b InMobileResult<ByteArray>(error = payloadResult.error)
            }
            InMobileResult(true, mmeCore.serializer.serialize(payloadResult.result, Payload::class.java).toByteArray())
        }
        // With offset 0 and modulus 2 this is nonzero only for odd stateCode, e.g. 3 gives 9 % 2 =
        // 1; the returned value is never affected.
        if ((offset + stateCode) * stateCode % modulus != 0) {
            stateCode = 74
            expectedRemainder = nextStateValue()
        }
        return registration
    }

}
