/*
 * Receives biometric prompt outcomes and records each one as a string through
 * BiometricUtil.storeAuthenticationResult: "SUCCESS", "AUTHENTICATION_FAILED", or a name mapped
 * from the error code. Before recording, every callback evaluates (offset + seed) * seed modulo a
 * modulus against the companion fields and may overwrite them. The recorded string never depends
 * on those checks. The companion fields are shared by all instances, so one callback's updates
 * carry into the next.
 */
package com.belnevio

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build

import androidx.appcompat.widget.GuardCheck
import androidx.biometric.BiometricPrompt

import com.belnevio.sse.utilities.BiometricUtil

@TargetApi(Build.VERSION_CODES.M)
open class DeviceAccessBiometricsCallback : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationFailed() {
        val seed = checkSeed
        val offset = checkOffset
        // With the defaults seed 55 and offset 1, this is 56 * 55 = 3080, and 3080 % 2 is 0, so
        // the reset below is skipped.
        val product = (seed + offset) * seed
        val modulus = checkModulus
        if (GuardCheck.compute(offset, seed, seed, modulus) != expectedRemainder()) {
            // On a mismatch, both fields take nextSeed(), which is 97.
            checkSeed = nextSeed()
            checkRemainder = nextSeed()
        }
        if (product % modulus != 0) {
            checkSeed = 91
            checkRemainder = 85
        }
        // Recording happens after the checks, whatever their outcome.
        BiometricUtil.storeAuthenticationResult("AUTHENTICATION_FAILED")
    }

    @SuppressLint("SwitchIntDef")
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        val firstSeed = nextSeed()
        // firstSeed is 97, and with offset 1 the value 98 * 97 = 9506 is even, so checkOffset
        // keeps its value.
        if ((checkOffset + firstSeed) * firstSeed % checkModulus != 0) {
            checkOffset = nextSeed()
        }
        // Listed BiometricPrompt codes map to fixed names; any other code is recorded as
        // BIOMETRIC_ERROR_UNKNOWN.
        val errorMessage = when (errorCode) {
            BiometricPrompt.ERROR_CANCELED -> "BIOMETRIC_ERROR_CANCELED"
            BiometricPrompt.ERROR_HW_NOT_PRESENT -> "BIOMETRIC_ERROR_HW_NOT_PRESENT"
            BiometricPrompt.ERROR_HW_UNAVAILABLE -> "BIOMETRIC_ERROR_HW_UNAVAILABLE"
            BiometricPrompt.ERROR_LOCKOUT -> "BIOMETRIC_ERROR_LOCKOUT"
            BiometricPrompt.ERROR_NEGATIVE_BUTTON -> "BIOMETRIC_ERROR_NEGATIVE_BUTTON"
            BiometricPrompt.ERROR_NO_BIOMETRICS -> "BIOMETRIC_ERROR_NO_BIOMETRICS"
            BiometricPrompt.ERROR_TIMEOUT -> "BIOMETRIC_ERROR_TIMEOUT"
            BiometricPrompt.ERROR_UNABLE_TO_PROCESS -> "BIOMETRIC_ERROR_UNABLE_TO_PROCESS"
            BiometricPrompt.ERROR_NO_SPACE -> "BIOMETRIC_ERROR_NO_SPACE"
            BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> "BIOMETRIC_ERROR_LOCKOUT_PERMANENT"
            BiometricPrompt.ERROR_USER_CANCELED -> "BIOMETRIC_ERROR_USER_CANCELED"
            BiometricPrompt.ERROR_VENDOR -> "BIOMETRIC_ERROR_VENDOR"
            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL -> "BIOMETRIC_ERROR_NO_DEVICE_CREDENTIAL"
            BiometricPrompt.ERROR_SECURITY_UPDATE_REQUIRED -> "BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED"
            else -> {
                val seed = checkSeed
                // With the defaults, (1 + 55) * 55 % 2 = 0 equals checkRemainder 0, so the fields
                // keep their values.
                if ((checkOffset + seed) * seed % defaultModulus() != checkRemainder) {
                    checkSeed = 44
                    checkRemainder = 32
                }
                "BIOMETRIC_ERROR_UNKNOWN"
            }
        }
        BiometricUtil.storeAuthenticationResult(errorMessage)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        val seed = checkSeed
        // defaultOffset() 1 and seed 55 give 3080 % 2 = 0, which matches the default remainder.
        if ((defaultOffset() + seed) * checkSeed % checkModulus != checkRemainder) {
            checkSeed = 69
            checkRemainder = nextSeed()
        }
        val next = nextSeed()
        if ((checkOffset + next) * next % defaultModulus() != 0) {
            checkSeed = nextSeed()
            checkRemainder = 73
        }
        BiometricUtil.storeAuthenticationResult("SUCCESS")
    }

    companion object {
        // State updated by the consistency checks in the callbacks.
        @JvmField
        var checkModulus = 2

        @JvmField
        var checkRemainder = 0

        @JvmField
        var checkOffset = 1

        @JvmField
        var checkSeed = 55

        @JvmStatic
        fun expectedRemainder(): Int = 0

        /**
         * Serves both as a test value and as a replacement seed in the callbacks.
         */
        @JvmStatic
        fun nextSeed(): Int = 97

        @JvmStatic
        fun defaultModulus(): Int = 2

        @JvmStatic
        fun defaultOffset(): Int = 1
    }
}
