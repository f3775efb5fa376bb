/*
 * Declares the suspending operations for device security checks, registration, payload building
 * and whitebox storage, each wrapped in an InMobileResult instead of a bare value. Root and
 * malware checks return logs, and the generate methods return byte payloads. handlePayload turns
 * received bytes back into a key-value map. Whitebox item calls take a name and policies, and
 * return a String or the stored bytes.
 */
package com.belnevio.sse.mme

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.InAuthenticateMessage
import com.belnevio.MMEConstants
import com.belnevio.MalwareLog
import com.belnevio.RootLog
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult

interface IMME {

    suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog>

    suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog>

    /**
     * Takes the application plus account and server-key data; applicationId and advertisingId may
     * be null, and the result carries a String.
     */
    suspend fun init(
        application: Application,
        accountGuid: String,
        serverKeysMessage: ByteArray,
        applicationId: String?,
        advertisingId: String?
    ): InMobileResult<String>

    suspend fun isRegistered(): InMobileResult<Boolean>

    suspend fun isBiometricsEnrolled(): InMobileResult<Boolean>

    suspend fun authenticate(
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean>

    /**
     * Takes the same inputs as init plus a nullable deviceToken, but yields bytes instead of a
     * String.
     */
    suspend fun upgrade(
        application: Application,
        accountGUID: String,
        serverKeysMessage: ByteArray,
        applicationID: String?,
        advertisingID: String?,
        deviceToken: String?
    ): InMobileResult<ByteArray>

    suspend fun unRegister(): InMobileResult<ByteArray>

    suspend fun generateRegistrationPayload(
        customLog: Map<String, String>?,
        deviceToken: String?
    ): InMobileResult<ByteArray>

    /**
     * transactionId defaults to null, so callers may omit it; disclosureMap is nullable and keyed
     * by MMEConstants.DISCLOSURES.
     */
    suspend fun generateLogPayload(
        logSelectionList: List<String>,
        customLog: Map<String, String>?,
        transactionId: String? = null,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<ByteArray>

    suspend fun generateCustomerResponsePayload(
        inAuthenticateMessage: InAuthenticateMessage,
        response: String,
        eventId: String?,
        priority: String?
    ): InMobileResult<ByteArray>

    suspend fun isDeviceTokenUpdated(
        deviceToken: String?
    ): InMobileResult<Boolean>

    suspend fun generatePendingMessagesRequest(): InMobileResult<ByteArray>

    suspend fun generateUpdateDeviceTokenPayload(
        deviceToken: String?
    ): InMobileResult<ByteArray>

    /**
     * Has the same signature as generateDeltaRequestPayload.
     */
    suspend fun generateListRequestPayload(
        requestList: List<String>,
        version: String?
    ): InMobileResult<ByteArray>

    suspend fun generateDeltaRequestPayload(
        requestList: List<String>,
        version: String?
    ): InMobileResult<ByteArray>

    /**
     * The only method here that maps received bytes to named values.
     */
    suspend fun handlePayload(
        opaqueObject: ByteArray
    ): InMobileResult<Map<String, Any>>

    /**
     * Create and update take data bytes and return a String; read returns bytes; destroy takes
     * only name and policies.
     */
    suspend fun whiteBoxCreateItem(
        name: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    suspend fun whiteBoxReadItem(
        name: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<ByteArray>

    suspend fun whiteBoxUpdateItem(
        name: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    suspend fun whiteBoxDestroyItem(
        name: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    suspend fun getListVersion(listType: String): InMobileResult<String>
}
