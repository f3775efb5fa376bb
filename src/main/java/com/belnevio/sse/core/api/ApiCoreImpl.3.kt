package com.belnevio.sse.core.api

import com.belnevio.MMEConstants
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import ud.f0

class ApiCoreImpl : IApiCore {

    companion object {
        private var disclosureMap : Map<MMEConstants.DISCLOSURES, Boolean>? = null
    }


    /**
     * Checks run in order: initialization first, then entitlement. An uninitialized SDK therefore
     * reports 1395 even when it is also unprovisioned. The core is asked to destroy the item only
     * when both checks pass.
     */
    override suspend fun whiteBoxDestroyItem(
        name: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String> {
        val core: IMMECore = MMECore.instance

        //require initialization
        if (!core.isInitialized) {
            @Suppress("UNCHECKED_CAST")
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1395",
                "Device is not initialized",
            )
        }

        // Either entitlement allows whitebox access
        val canWhitebox = hasEntitlement(Entitlements.INMOBILE) || hasEntitlement(Entitlements.INAUTHENTICATE)
        // Lacking both entitlements returns error 1285 before the core is touched.
        if (!canWhitebox) {
            @Suppress("UNCHECKED_CAST")
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK",
            )
        }

        return f0.b {
            core.whiteBoxDestroyItem(name, policies)
        }
    }
}
