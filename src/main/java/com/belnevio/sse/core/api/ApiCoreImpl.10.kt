package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import ud.f0

/**
 * Default implementation of [IApiCore].
 */
class ApiCoreImpl : IApiCore {

    /**
     * Returns an error result, not an exception, for every failed precondition, each with its own
     * code.
     */
    override suspend fun generateDeltaRequestPayload(
        requestList: List<String>?,
        version: String?
    ): InMobileResult<ByteArray> {

        // -------------------------
        // VALIDATION SUITE
        // -------------------------

        // Validation #1 — REQUEST_SELECTION_LIST
        if (requestList.isNullOrEmpty()) {
            return InMobileResult.errorResult(
                "MISSING_PARAMETER : REQUEST_SELECTION_LIST",
                "1215",
                "RequestSelectionList is null or empty"
            )
        }

        // Validation #2 — INVALID_REQUEST_SELECTION
        val containsValidSelection = requestList.any {
            // Matching is exact and case-sensitive, and one valid entry is enough, so a list like
            // ["x", "malware"] passes.
            it == "MW_SIG" || it == "malware"
        }

        if (!containsValidSelection) {
            return InMobileResult.errorResult(
                "INVALID_REQUEST_SELECTION",
                "1216",
                "Selection list does not contain a valid value"
            )
        }

        // Validation #3 — SDK_NOT_INITIALIZED
        val isSdkInitialized = MMECore.instance.isInitialized()
        // Checks run in a fixed order and return on the first failure, so an uninitialized SDK
        // reports 1217 even when it is also unregistered.
        if (!isSdkInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1217",
                "Device is not initialized"
            )
        }

        // Validation #4 — INMOBILE_SDK_NOT_REGISTERED
        val isSdkRegistered = MMECore.instance.isRegistered()
        if (!isSdkRegistered) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1218",
                "Device is not registered"
            )
        }

        // Validation #5 — SDK_LICENSE: INMOBILE_NOT_PROVISIONED
        // The InAuthenticate entitlement is only checked when InMobile is not granted
        val hasInMobileEntitlement = hasEntitlement(Entitlements.INMOBILE)
        // Short-circuit OR: the INAUTHENTICATE lookup runs only when INMOBILE is absent, and
        // either one grants access.
        val hasAccessEntitlement = hasInMobileEntitlement || hasEntitlement(Entitlements.INAUTHENTICATE)

        if (!hasAccessEntitlement) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1220",
                "InMobile is not provisioned for the SDK"
            )
        }

        // Validation #6 (optional) — INVALID_VERSION_FORMAT
        if (version != null) {
            // A null version skips format validation entirely and is passed on unchanged; only a
            // non-null value must match versionRegex.
            val valid = version.matches(versionRegex)
            if (!valid) {
                return InMobileResult.errorResult(
                    "INVALID_VERSION_FORMAT",
                    "1202",
                    "Invalid version format"
                )
            }
        }

        // -------------------------
        // Cached malware payload
        // -------------------------

        val storage = MMECore.instance.storage

        // A stored "malwareV1" entry is removed before the list request is built;
        // without one, the request is built inside a new scope
        val cachedMetadataPayload = storage.getPlainText("malwareV1")
        // Checking the cache for null rather than for content means an empty stored entry still
        // takes the removal path.
        if (cachedMetadataPayload != null) {
            MMECore.instance.storage.removePlainText("malwareV1")
        } else {
            // With no cached entry, the list request is built inside f0.b rather than called
            // directly; only this branch goes through it.
            return f0.b { generateListRequestPayload(requestList, version) }
        }

        // Call DAO and return its result (by reference)
        return generateListRequestPayload(requestList, version)
    }
}
