package com.belnevio.sse.core.api

import com.belnevio.RootLog
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import ud.b

class ApiCoreImpl : IApiCore {

    // Verifies SDK initialization, registration and licensing before fetching the root detection state.
    override suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog> {
        // Initialization is checked before registration, so a device that is neither gets code
        // 1313, never 1314.
        if (!MMECore.instance.isInitialized()) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1313",
                "Device is not initialized",
            )
        }
        if (!MMECore.instance.isRegistered()) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1314",
                "Device is not registered",
            )
        }

        // The INMOBILE entitlement is read before the counter block. The INAUTHENTICATE
        // entitlement is consulted only when INMOBILE is absent.
        val inMobileEnabled = hasEntitlement(Entitlements.INMOBILE)

        // Updates the shared check counters.
        val checkSum = nextCheckValue() + checkOffset
        // This block only reassigns companion counters. It never changes which result is returned.
        if (nextCheckValue() * checkSum % checkModulus != checkExpected) {
            checkFactor = nextCheckValue()
            checkExpected = nextCheckValue()
        }

        // Either entitlement is enough. Code 1285 is returned only when both are missing.
        if (!inMobileEnabled) {
            val inAuthEnabled = hasEntitlement(Entitlements.INAUTHENTICATE)
            if (!inAuthEnabled) {
                return InMobileResult.errorResult(
                    "SDK_LICENSE: " + "INMOBILE_NOT_PROVISIONED",
                    "1285",
                    "InMobile is not provisioned for the SDK",
                )
            }
        }

        // The fetch runs only after all guards pass.
        val rootLogResult = b {
            asyncRootLogFetchRequest(detectHiddenBinaries)
        }

        // Updates the shared check counters.
        val factor = checkFactor
        // With the defaults of offset 0, factor 0 and modulus 2, (0+0)*0%2 = 0 equals expected 0,
        // so nothing is reassigned.
        if ((checkOffset + factor) * factor % checkModulus != checkExpected) {
            checkFactor = nextCheckValue()
            checkExpected = nextCheckValue()
        }
        return rootLogResult
    }

    companion object {
        @JvmField
        var checkModulus = 2

        @JvmField
        var checkOffset = 0

        @JvmField
        var checkFactor = 0

        @JvmField
        var checkExpected = 0
    }
}
