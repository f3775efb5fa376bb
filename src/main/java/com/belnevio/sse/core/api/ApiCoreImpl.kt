package com.belnevio.sse.core.api

import com.belnevio.InAuthenticateMessage
import com.belnevio.MMEConstants
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.payload.IOpaqueObjectCore
import com.belnevio.sse.core.payload.OpaqueObjectCore
import com.belnevio.sse.models.Payload
import kotlinx.coroutines.coroutineScope

internal class ApiCoreImpl : IApiCore {

    /**
     * Built on first use, so an OpaqueObjectCore is never created when no payload is ever
     * requested.
     */
    private val opaqueObjectCoreHolder: Lazy<IOpaqueObjectCore> = lazy { OpaqueObjectCore() }

    companion object {
        internal const val PREF_ACCOUNT_GUID = "K9M4b(q"

        internal const val PREF_SERVER_KEYS_MSG = "Q@843cU"

        private lateinit var disclosureStates: Map<MMEConstants.DISCLOSURES, Boolean>

        // Matches version strings of the form "x.y.z", "x.y" or "x"
        private val versionRegex = Regex("((\\d+)\\.(\\d+)\\.(\\d+))|((\\d+)\\.(\\d+))|(\\d+)")
    }

    override suspend fun generateCustomerResponsePayload(
        message: InAuthenticateMessage,
        queueId: String,
        accountGuid: String,
        key: String,
    ): InMobileResult<ByteArray> {
        // Checked before any other work, so an uninitialized SDK yields error code 1136 instead of
        // reaching the serializer.
        if (!MMECore.instance.isInitialized()) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1136",
                "Device is not initialized"
            )
        }

        val mmeCore: IMMECore = MMECore.instance

        return coroutineScope {

            val additionalData = hashMapOf(
                "type" to "customer_messages_get"
            )

            val payloadResult =
                opaqueObjectCore.generateCustomerResponsePayload(
                    message.confirmationID,
                    queueId,
                    accountGuid,
                    key,
                )

            // A failed payload result is passed on with its original error and no bytes.
            if (!payloadResult.isSuccess) {
                return@coroutineScope InMobileResult<ByteArray>(error = payloadResult.error)
            }

            // Serialized with Payload as the declared type, so the output follows that model's
            // shape.
            val serialized = mmeCore.serializer.serialize(
                payloadResult.result,
                Payload::class.java
            )

            // Encoded as UTF-8 so the returned bytes do not depend on the platform's default
            // charset.
            val responseBody = serialized.toByteArray(Charsets.UTF_8)
            InMobileResult(true, responseBody)
        }
    }

}
