package com.belnevio.sse.core.api

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.BiometricUtil
import ud.f0

class ApiCoreImpl :
    IApiCore {
    override suspend fun authenticate(
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean> {

        // The checks run in a fixed order (initialized, registered, licensed, biometrics), so the
        // caller gets the error code of the first one that fails.
        if (!MMECore.getInstance().isInitialized()) {
            return InMobileResult.errorResult(
                "SDK_NOT_INITIALIZED",
                "1501",
                "Device is not initialized"
            )
        }

        if (!MMECore.getInstance().isRegistered()) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_NOT_REGISTERED",
                "1462",
                "Device is not registered"
            )
        }

        // Either the INMOBILE or the INAUTHENTICATE entitlement is enough to continue.
        if( !hasEntitlement(Entitlements.INMOBILE) && !hasEntitlement(Entitlements.INAUTHENTICATE)) {
            return InMobileResult.errorResult(
                "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                "1285",
                "InMobile is not provisioned for the SDK"
            )
        }

        val hasBiometrics = hasEntitlement(Entitlements.BIOMETRICS)

        // Update the guard counters
        val seed = u7State
        // With the defaults (offset 0, modulus 2, seed 0, expected 0), this is (0 + 0) * 0 % 2 =
        // 0, which matches, so the counters stay unchanged.
        if ((remainderOffset + seed) * seed % u12Modulus != expectedRemainder) {
            u7State = getRemainderFactor()
            expectedRemainder = 59
        }

        // The biometrics entitlement is read before the counter update, but it is only acted on
        // here.
        if( !hasBiometrics) {
            return InMobileResult.errorResult(
                "INMOBILE_SDK_LICENSE: BIOMETRICS_NOT_PROVISIONED",
                "1465",
                "Biometrics is not provisioned for the SDK"
            )
        }
        // The result comes from the biometric coroutine, which is passed the caller's activity,
        // callback and prompt.
        return f0.b(
            BiometricAuthCoroutine(
                activity,
                callback,
                promptInfo
            )
        )
    }

    private suspend fun handleDeviceAccess() {
        // Update the guard counters
        val seed = u7State
        if ((remainderOffset + seed) * seed % u12Modulus != expectedRemainder) {
            u7State = 39
            expectedRemainder = getRemainderFactor()
        }

        Bio.trace()

        val colorBox = ColorBoxes.COLORBOX_GREY
        val fpSection = "a_fingerprintList"
        val storage = MMECore.getInstance().storage
        val exists = storage.exists(colorBox, fpSection)
        // The fingerprint list is written only once. Later calls never refresh a stored list.
        if (exists) {
            // Exit out if the fingerprint list has already been stored
            return
        }

        Bio.trace()

        // Call the biometrics helper class to get the device fingerprints
        val deviceAccessStatus = BiometricUtil.getDeviceAccessStatus()
        // An empty status stores nothing, so the next call tries again.
        if (deviceAccessStatus.isEmpty()) {
            // Exit out if unable to get a list of device fingerprints
            return
        }

        Bio.trace()

        // Get a secure storage object and store the fingerprint list
        val core = MMECore.getInstance()

        // Update the guard counters
        val offsetSum: Int = getRemainderFactor() + remainderOffset
        if (getRemainderFactor() * offsetSum % u12Modulus != expectedRemainder) {
            expectedRemainder = getRemainderFactor()
        }

        val st: ISecureStorage = core.storage
        st.putString(
            colorBox,
            fpSection,
            deviceAccessStatus
        )

    }

    companion object {
        @JvmField
        var u12Modulus = 0x00_00_00_02
        @JvmField
        var remainderOffset = 0
        @JvmField
        var u7State = 0
        @JvmField
        var expectedRemainder = 0

    }

}
