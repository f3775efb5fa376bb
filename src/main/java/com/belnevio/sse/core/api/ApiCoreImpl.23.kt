package com.belnevio.sse.core.api

import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import ud.f0

/**
 * Purpose
 *
 * ApiCoreImpl contains the SSE core business logics for android.
 * It implements IApiCore, and calls apis from MMECore.
 * It implements common business logics for core sse apis.
 *
 * Design notes
 *
 * Validates whether the base SDK is initialized.
 * Validates the license and entitlement.
 * Jobs creation for async calls.
 */

class ApiCoreImpl : IApiCore{


    /**
     * policies may be null and is passed through unchanged.
     */
    override suspend fun whiteBoxReadItem(name : String, policies : Array<WhiteboxPolicy>?): InMobileResult<ByteArray> {
        val mmeCore = MMECore.getInstance()
        // Initialization is checked before entitlements, so an uninitialized SDK reports 1379 even
        // when no entitlement is present.
        if (!mmeCore.isInitialized()) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1379",
                "Device is not initialized"
            )
        }

        // Either the InMobile or the InAuthenticate entitlement allows reading whitebox items
        if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            // Error 1285 is returned only when both entitlements are missing.
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK"
            )
        }
        // The read is wrapped by f0.b only after both checks pass, so an uninitialized or
        // unlicensed SDK never reaches MMECore.whiteBoxReadItem.
        return f0.b {
            mmeCore.whiteBoxReadItem(name, policies)
        }
    }

}
