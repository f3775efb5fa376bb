package com.belnevio.sse.core.api

import android.content.Context
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import coroutines.CoroutineUtils

class ApiCoreImpl(
    private val context: Context

) : IApiCore {

    /**
     * These counters live in the companion object, so every instance reads and writes the same
     * values.
     */
    companion object {
        /**
         * Must be assigned before any call with a non-null version, or reading it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var versionPattern : Regex
        @JvmField
        var stateCode : Int = 0
        @JvmField
        var modulus : Int = 2
        @JvmField
        var expectedRemainder : Int= 0
        @JvmField
        var offset : Int = 0

    }

    // Builds the request payload for a list of selected requests, after checking the inputs and the SDK's state and entitlements.
    override suspend fun generateListRequestPayload(requestList: List<String>?, version: String?): InMobileResult<ByteArray> {
        // Checked before the SDK state, so a missing list reports 1196 even on an uninitialized
        // device.
        if (requestList.isNullOrEmpty()) {
            return InMobileResult.errorResult("MISSING_PARAMETER : REQUEST_SELECTION_LIST", "1196", "RequestSelectionList is null or empty")
        }
        // Order sets which error wins: initialization, then registration, then entitlement, then
        // version format.
        return if (!MMECore.instance.isInitialized()) {
            InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1198", "Device is not initialized")

        } else if (!MMECore.instance.isRegistered()) {
            InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1199", "Device is not registered")

        } else if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            InMobileResult.errorResult("SDK_LICENSE: INMOBILE_NOT_PROVISIONED", "1201", "InMobile is not provisioned for the SDK")

        } else if (version != null && !version.matches(versionPattern)) {
            InMobileResult.errorResult("INVALID_VERSION_FORMAT", "1202", "Invalid version format")

        } else if (requestList.contains("LOG_CONFIG") ||
            requestList.contains("ROOT_SIG") ||
            requestList.contains("root") ||
            requestList.contains("MW_SIG") ||
            requestList.contains("malware")) {

            // Updates the shared state counters before building the payload
            val step = computeStep() + offset
            if (computeStep() * step % modulus != expectedRemainder) {
                val next = computeStep()
                stateCode = next
                expectedRemainder = 81
                if ((offset + next) * next % modulus != 0) {
                    stateCode = 60
                    expectedRemainder = 8
                }
            }

            // Runs the payload build through CoroutineUtils rather than calling the service
            // directly from this suspend function.
            CoroutineUtils.doBlockingOrSuspend {
                ArfUpdateService.generatePayload(context, requestList, version)
            }
        } else {
            // Reached only when the list holds none of the five accepted selection values.
            InMobileResult.errorResult("INVALID_REQUEST_SELECTION", "1197", "Selection list does not contain a valid value")
        }
    }
}
