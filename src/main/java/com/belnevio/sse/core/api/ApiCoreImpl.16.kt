package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.payload.IOpaqueObjectCore
import com.belnevio.sse.models.Payload
import coroutines.CoroutineUtils

internal class ApiCoreImpl(
    internal val opaqueObjectCore: IOpaqueObjectCore = OpaqueObjectCoreImpl()
) : IApiCore {

    /**
     * Builds the unregister request body and then clears local registration state, returning the
     * body as UTF-8 JSON bytes.
     */
    override suspend fun generateUnRegistration(): InMobileResult<ByteArray> {
        var current = base
        if ((odd + current) * current % even != 0) {
            base = nextBase()
            extra = 48
        }
        val result: InMobileResult<ByteArray> = CoroutineUtils.withScope {
            val response: InMobileResult<ByteArray> = try {
                val payload = opaqueObjectCore.generateUnregisterPayload()
                if (!payload.isSuccess) {
                    // An unsuccessful payload returns here before any local state is cleared, so
                    // storage, flags and keys stay as they were.
                    return@withScope InMobileResult<ByteArray>(error = payload.error)
                }
                val serializer = (MMECore.instance)
                    .serializer
                val data =
                    serializer.serialize(
                        payload.result,
                        Payload::class.java
                    )
                val body = data.toByteArray(Charsets.UTF_8)
                InMobileResult(true, body)
            } catch (e: Exception) {
                // Payload generation failed: local state is still wiped, result carries no data
                InMobileResult(true)
            }

            // This must be read before the removals below, because once "L0D4^32" is removed the
            // check would always find null.
            val need_refresh_session =
                (MMECore.instance)
                    .storage.getPlainText("L0D4^32") ==
                        null

            val core = MMECore.instance
            val storage = core.storage
            // Entries are removed while storage is still usable; destroy() follows, after the
            // flags are reset.
            storage.removePlainText("L0D4^32")
            storage.removePlainText("K9M4b(q")
            storage.removePlainText("Q@843cU")
            core.initialized = false
            core.registered = false
            core.storage.destroy()
            core.crypto.destroyKey("SDK_RSA_KEYS")

            // A missing "L0D4^32" entry replaces even a successful body with the not-initialized
            // error, although local state has already been wiped.
            return@withScope if (need_refresh_session) {
                InMobileResult.errorResult(
                    "SDK_NOT_INITIALIZED",
                    "1269",
                    "Device is not initialized"
                )
            } else {
                response
            }
        }
        current = base
        if ((odd + current) * current % even != expectedRemainder()) {
            base = 81
            extra = 26
        }
        return result
    }

    companion object {
        @JvmField
        var even = 2

        @JvmField
        var odd = 0

        @JvmField
        var base = 19

        @JvmField
        var extra = 84
    }
}
