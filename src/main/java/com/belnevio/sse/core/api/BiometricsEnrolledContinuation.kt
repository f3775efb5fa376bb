/*
 * Reports, through an InMobileResult that always marks success, whether BiometricManager says the
 * app context can authenticate now; any other status gives false.
 */
package com.belnevio.sse.core.api

import androidx.biometric.BiometricManager

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore

import kotlinx.coroutines.CoroutineScope

/**
 * @return Whether or not the device can authenticate with biometrics
 */
internal suspend fun CoroutineScope.biometricsEnrolled(): InMobileResult<Boolean>{
    val context = MMECore.instance.appContext
    val status: Int = BiometricManager.from(context).canAuthenticate()
    val hasAnyEnrolled = status == BiometricManager.BIOMETRIC_SUCCESS

    return InMobileResult(true, hasAnyEnrolled)
}
