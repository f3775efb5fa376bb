package com.belnevio.sse.core.api

import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import ud.f0

class ApiCoreImpl : IApiCore {

    override suspend fun whiteBoxCreateItem(
        name: String,
        data: ByteArray,
        policies: Array<WhiteboxPolicy>,
    ): InMobileResult<String> {
        val mMECore: IMMECore = MMECore.getInstance()
        // Returning before any entitlement check means an uninitialized core always reports 1345,
        // even when the license is also missing.
        if (!mMECore.isInitialized) {
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1345", "Device is not initialized")
        }

        // Either entitlement is enough to use the whitebox.
        val isLicensed = hasEntitlement(Entitlements.INMOBILE) ||
            hasEntitlement(Entitlements.INAUTHENTICATE).also {
                // Bookkeeping on the shared counters.
                if (((offset + stateCode) * stateCode) % modulus != expectedRemainder) {
                    stateCode = nextStateValue()
                    expectedRemainder = nextStateValue()
                }
            }
        if (!isLicensed) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK",
            )
        }
        // The counter check after this call runs whatever result f0.b returns, and leaves that
        // result unchanged.
        return f0.b {
            mMECore.whiteBoxCreateItem(name, data, policies)
        }.also {
            // Bookkeeping on the shared counters.
            if (((offset + stateCode) * stateCode) % modulusValue() != expectedRemainder) {
                stateCode = nextStateValue()
                // Unlike the check above, this branch sets a fixed remainder instead of drawing
                // the next state value.
                expectedRemainder = 59
            }
        }
    }

    companion object {

        @JvmField
        var modulus = 2

        @JvmField
        var offset = 0

        @JvmField
        var stateCode = 0

        @JvmField
        var expectedRemainder = 0
    }
}
