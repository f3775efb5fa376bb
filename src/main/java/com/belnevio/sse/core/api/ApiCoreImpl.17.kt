package com.belnevio.sse.core.api

import com.belnevio.MalwareLog
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.payload.IOpaqueObjectCore
import com.belnevio.sse.core.payload.OpaqueObjectCore
import com.belnevio.sse.core.storage.ColorBoxes
import kotlin.text.Charsets
import ud.f0

class ApiCoreImpl : IApiCore {

    companion object {
        var modulus = 2
        var offset = 0
        var stateCode = 0
        var expectedRemainder = 0
    }

    // Created on first access.
    private val opaqueObjectCoreHolder = lazy<IOpaqueObjectCore> { OpaqueObjectCore() }

    override suspend fun generateUpdateDeviceTokenPayload(deviceToken: String?): InMobileResult<ByteArray> {
        if (MMECore.getInstance().isInitialized()) {
            // The token is stored under "ia_device_token" before the payload is built, and only
            // when the SDK is initialized. A null token throws here, so nothing is stored.
            MMECore.getInstance().getStorage().putBytes(
                colorBox = ColorBoxes.COLORBOX_GREY,
                key = "ia_device_token",
                data = deviceToken!!.toByteArray(Charsets.UTF_8),
            )
            return f0.b<InMobileResult<ByteArray>>(IApiCoreUpdateDeviceTokenPayloadLambda(
                this,
                deviceToken,
                MMECore.getInstance(),
                null,
            ))
        }
        // An uninitialized SDK returns this error without touching storage.
        return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
    }

    override suspend fun getListVersion(listType: String): InMobileResult<String> {
        // The parameter check comes first, so an empty list type is reported as 1235 even when the
        // SDK is also uninitialized or unregistered.
        if (listType.isEmpty())
            return InMobileResult.errorResult("MISSING_PARAMETER : LIST_TYPE", "1235", "ListType is null or empty")
        if (!MMECore.getInstance().isInitialized())
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1236", "Device is not initialized")
        // Registration is checked only after initialization, so an uninitialized device always
        // gets 1236, never 1237.
        if (!MMECore.getInstance().isRegistered())
            return InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1237", "Device is not registered")

        return f0.b<InMobileResult<String>>(SigFileVersionLookup(listType, null))
    }

    override suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog> {
        if (!MMECore.getInstance().isInitialized())
            return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1328", "Device is not initialized")
        if (!MMECore.getInstance().isRegistered())
            return InMobileResult.errorResult("INMOBILE_SDK_NOT_REGISTERED", "1329", "Device is not registered")
        // Either entitlement is enough; the call fails only when both INMOBILE and INAUTHENTICATE
        // are missing.
        if (!hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE))
            return InMobileResult.errorResult("SDK_LICENSE: INMOBILE_NOT_PROVISIONED", "1285", "InMobile is not provisioned for the SDK")

        return f0.b<InMobileResult<MalwareLog>>(IApiCoreGetMalwareDetectionStateLookup(null))
    }

    internal fun getOpaqueObjectCore(): IOpaqueObjectCore {
        return opaqueObjectCoreHolder.value
    }
}
