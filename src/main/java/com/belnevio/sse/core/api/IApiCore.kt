/*
 * Declares the coroutine-based contract for the client core: starting it up, checking
 * registration, building byte-array payloads for the server, reading device detection states,
 * checking entitlements, running biometric prompts and keeping named whitebox items. Every member
 * is a suspend function, so callers need a coroutine or another suspend function. All members
 * except hasEntitlement wrap their outcome in InMobileResult.
 */
package com.belnevio.sse.core.api

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.InAuthenticateMessage
import com.belnevio.MMEConstants
import com.belnevio.MalwareLog
import com.belnevio.RootLog
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.datacollection.snapshots.Snapshots

/**
 * This is the SSE Core that provides all the functionality for:
 * - Initiate the SSE Client
 * - Generate requests to server
 */
interface IApiCore {
    /**
     * Kotlin does not let overriding functions restate default arguments, so the defaults set here
     * hold for every implementation. For example, initialize(guid, keys) passes null, null and
     * false for the other three parameters.
     */
    suspend fun initialize(accountGuid: String?,
                           serverKeysMessage: ByteArray?,
                           applicationId: String? = null,
                           advertisingId: String? = null,
                           checkInitParams: Boolean = false): InMobileResult<String>
    suspend fun isRegistered(): InMobileResult<Boolean>
    suspend fun generateRegistration(customLog: Map<String, String>? = null, deviceToken: String? = null, includeDeviceToken: Boolean = false): InMobileResult<ByteArray>
    suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Map<String, Any>>
    suspend fun generateCustomerResponsePayload(inAuthenticateMessage: InAuthenticateMessage, response: String, eventId: String?, priority: String?): InMobileResult<ByteArray>
    suspend fun isDeviceTokenUpdated(deviceToken: String?): InMobileResult<Boolean>
    suspend fun generateUpdateDeviceTokenPayload(deviceToken: String? = null): InMobileResult<ByteArray>
    /**
     * Takes the same first four parameters as initialize, with deviceToken in place of
     * checkInitParams, and returns a ByteArray payload rather than a String.
     */
    suspend fun upgrade(accountGuid: String?,
                        serverKeysMessage: ByteArray?,
                        applicationId: String? = null,
                        advertisingId: String? = null,
                        deviceToken: String? = null): InMobileResult<ByteArray>

    suspend fun getListVersion(listType: String): InMobileResult<String>
    /**
     * requestList and version may be null.
     */
    suspend fun generateListRequestPayload(requestList:List<String>?, version: String?): InMobileResult<ByteArray>
    /**
     * Both parameters are nullable and have no defaults, so callers must pass null explicitly.
     */
    suspend fun generateDeltaRequestPayload(requestList:List<String>?, version: String?): InMobileResult<ByteArray>
    /**
     * Only clientLogConfig and includeAndroidMessageDigest are required; the three remaining
     * parameters default to null.
     */
    suspend fun generateLogPayload(clientLogConfig: List<Snapshots>, includeAndroidMessageDigest: Boolean, customLog: Map<String, String>? = null, transactionId: String? = null, disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>? = null): InMobileResult<ByteArray>

    suspend fun generatePendingMessagesRequest(): InMobileResult<ByteArray>

    suspend fun generateUbaPayload(payload: String): InMobileResult<ByteArray>
    suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog>
    suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog>
    /**
     * Returns a bare Boolean rather than an InMobileResult, and defaultToTrue is true whenever a
     * caller leaves it out.
     */
    suspend fun hasEntitlement(entitlement: Entitlements, defaultToTrue: Boolean = true): Boolean

    suspend fun generateUnRegistration(): InMobileResult<ByteArray>
    /**
     * BiometricPrompt from androidx.biometric runs inside a FragmentActivity, so the caller
     * supplies one along with the PromptInfo and callback.
     */
    suspend fun authenticate(activity: FragmentActivity, promptInfo: BiometricPrompt.PromptInfo, callback: DeviceAccessBiometricsCallback): InMobileResult<Boolean>
    suspend fun isBiometricsEnrolled():InMobileResult<Boolean>

    /**
     * Items are addressed by name, and Array<out WhiteboxPolicy> also accepts arrays of any
     * WhiteboxPolicy subtype. Read returns the item's bytes, while create, update and destroy
     * return a String.
     */
    suspend fun whiteBoxCreateItem(name: String, data: ByteArray, policies: Array<out WhiteboxPolicy>): InMobileResult<String>
    suspend fun whiteBoxUpdateItem(name: String, data: ByteArray, policies: Array<out WhiteboxPolicy>): InMobileResult<String>
    suspend fun whiteBoxReadItem(name: String, policies: Array<out WhiteboxPolicy>): InMobileResult<ByteArray>
    suspend fun whiteBoxDestroyItem(name: String, policies: Array<out WhiteboxPolicy>): InMobileResult<String>
}
