package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.coroutineScope

class ApiCoreImpl : IApiCore {

    /**
     * These counters live in the companion, so every ApiCoreImpl instance and every call reads and
     * writes the same values.
     */
    companion object {
        // Shared counters updated by the checks below
        @JvmField
        var offset: Int = 0

        @JvmField
        var expectedRemainder: Int = 0

        @JvmField
        var stateCode: Int = 0

        @JvmField
        var modulus: Int = 2
    }

    override suspend fun hasEntitlement(entitlement: Entitlements, defaultToTrue: Boolean): Boolean {
        val encodedEntitlements =
            MMECore.getInstance().storage.getString(ColorBoxes.COLORBOX_GREY, "entitlements")

        val base = firstCode()
        val sum = secondCode() + base
        if (firstCode() * sum % modulus != expectedRemainder) {
            stateCode = 38
            expectedRemainder = firstCode()
        }

        // The counter checks above run before this return, so they update state even when no
        // entitlements are stored.
        if (encodedEntitlements == null) {
            return defaultToTrue
        }

        val typeToken = object : TypeToken<List<String>>() {}.type

        val entitlements = MMECore.getInstance().serializer.deserialize<List<String>>(
            encodedEntitlements, typeToken
        )

        // With defaultToTrue, a stored list that deserializes to null or empty grants every
        // entitlement. Without it, only a listed value matches.
        if (defaultToTrue && entitlements.isNullOrEmpty()) {
            return true
        }

        // Matching is exact string equality against entitlement.value.
        val response = entitlements.contains(entitlement.value)

        val total = firstCode() + offset
        if (firstCode() * total % modulus != expectedRemainder) {
            stateCode = 75
            expectedRemainder = firstCode()
        }

        return response
    }

    override suspend fun isBiometricsEnrolled(): InMobileResult<Boolean> {
        // This check returns before any counter or core access, so an uninitialized SDK leaves
        // shared state untouched.
        if (!MMECore.getInstance().isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1501",
                "Device is not initialized"
            )
        }

        val state = stateCode
        // With the starting values (offset 0, stateCode 0, modulus 2, expectedRemainder 0), (0 +
        // 0) * 0 % 2 = 0, which matches, so the branch is skipped.
        if ((offset + state) * state % modulus != expectedRemainder) {
            stateCode = 49
            expectedRemainder = firstCode()
            val updated = stateCode
            if ((secondCode() + updated) * stateCode % thirdCode() != expectedRemainder) {
                stateCode = 65
                expectedRemainder = 98
            }
        }

        return coroutineScope {
            InMobileResult(result = true, value = MMECore.getInstance().isBiometricsEnrolled())
        }
    }

    override suspend fun isDeviceTokenUpdated(deviceToken: String?): InMobileResult<Boolean> {
        if (!MMECore.getInstance().isInitialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "25297",
                "Device is not initialized"
            )
        }

        val storage = MMECore.getInstance().storage

        val storedDeviceToken = storage.getString(ColorBoxes.COLORBOX_GREY, "ia_device_token")

        val state = stateCode
        if ((offset + state) * state % modulus != expectedRemainder) {
            stateCode = 0
            expectedRemainder = firstCode()
        }

        // A token that equals null is compared as the literal "deviceToken"
        val comparedToken = if (deviceToken!!.equals(null)) "deviceToken" else deviceToken

        val current = stateCode
        if ((offset + current) * current % thirdCode() != 0) {
            stateCode = firstCode()
            expectedRemainder = 20
        }

        // storedDeviceToken may be null, and comparedToken never is, so a missing stored token
        // always yields value = false rather than an error.
        return if (!storedDeviceToken.equals(comparedToken)) {
            InMobileResult(result = true, value = false)
        } else InMobileResult(result = true, value = true)
    }

    override suspend fun isRegistered(): InMobileResult<Boolean> {
        val initialized = MMECore.getInstance().isInitialized

        // Unlike the other methods, the counter checks here run before the initialization check,
        // so they update state even when an error is returned.
        val state = stateCode
        val shift = offset
        val product = (state + shift) * state
        if ((shift + state) * state % modulus != 0) {
            stateCode = 23
            expectedRemainder = firstCode()
        }
        if (product % modulus != 0) {
            stateCode = firstCode()
            expectedRemainder = 17
        }

        if (!initialized) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1149",
                "Device is not initialized"
            )
        }

        return coroutineScope {
            // An initialized but unregistered device is reported as an error result, not as value
            // = false.
            if (MMECore.getInstance().isRegistered) {
                InMobileResult(result = true, value = true)
            } else {
                InMobileResult.errorResult(
                    "NO_DEVICE_REGISTERED",
                    "1503",
                    "The device has not been registered"
                )
            }
        }
    }

}
