package com.belnevio.sse.core.api

import com.belnevio.MMEConstants
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import coroutines.CoroutineUtils

class ApiCoreImpl : IApiCore {

    override suspend fun whiteBoxUpdateItem(
        name: String,
        data: ByteArray,
        policies: Array<WhiteboxPolicy>
    ): InMobileResult<String> {
        // The initialization check must come before the entitlement checks, so an uninitialized
        // core always reports error 1362 and never the 1285 licensing error.
        val coreInstance = MMECore.getInstance()
        val isInit = coreInstance.isInitialized

        if (!isInit) {

            /**
             * The core has not been initialized yet
             */
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1362",
                "Device is not initialized"
            )
        }
        // INMOBILE is checked first; INAUTHENTICATE is queried only when INMOBILE is missing, and
        // either one is enough to proceed.
        var hasEntitlement = hasEntitlement(Entitlements.INMOBILE)
        if (!hasEntitlement) {

            /**
             * Fall back to the inauthenticate entitlement
             */
            hasEntitlement = hasEntitlement(Entitlements.INAUTHENTICATE)
            if (!hasEntitlement) {

                /**
                 * Neither entitlement is provisioned for the sdk
                 */
                return InMobileResult.errorResult(
                    "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                    "1285",
                    "InMobile is not provisioned for the SDK"
                )
            }
        }
        // The store runs only after both gates pass, and its result is returned unchanged to the
        // caller.
        return CoroutineUtils.runCoroutine(
            WhiteboxStoreCoroutine(name, policies, coreInstance, data)
        )
    }


    companion object {

        /**
         * Disclosure map kept in memory
         */
        internal var disclosureMap: MutableMap<MMEConstants.DISCLOSURES, Boolean>? = null
    }


}
