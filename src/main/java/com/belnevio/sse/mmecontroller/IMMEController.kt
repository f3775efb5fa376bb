package com.belnevio.sse.mmecontroller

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

/**
 * Unlike the payload-building interface, most methods here take a server URL, and their results
 * are maps of response fields rather than raw payload bytes.
 */
interface IMMEController {

    /**
     * Get the state of root detections.
     */
    suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog>

    /**
     * Get the state of malware detections.
     */
    suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog>

    /**
     * Takes the custom map, server URL and device token as well as the init arguments, and returns
     * a response map instead of a plain string.
     */
    suspend fun initiate(
        accountGuid: String,
        serverKeysMessage: ByteArray,
        applicationId: String?,
        advertisingId: String?,
        customMap: Map<String, String>?,
        serverUrl: String,
        deviceToken: String?
    ): InMobileResult<Map<String, Any>>

    /**
     * Unregisters the device from the service.
     *
     * @param serverUrl webserver we connect to
     */
    suspend fun unregister(
        serverUrl: String
    ): InMobileResult<Map<String, Any>>


    /**
     * allows the user to create a white box item of any data
     */
    suspend fun whiteBoxCreateItem(
        filename: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    /**
     * allows the user to read a white box item of any data
     */
    suspend fun whiteBoxReadItem(
        filename: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<ByteArray>

    /**
     * allows the user to update a white box item of any data
     */
    suspend fun whiteBoxUpdateItem(
        filename: String,
        data: ByteArray,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    /**
     * allows the user to destroy a white box item of any data
     */
    suspend fun whiteBoxDestroyItem(
        filename: String,
        policies: Array<out WhiteboxPolicy>
    ): InMobileResult<String>

    /**
     * Sends the selected logs to the server.
     *
     * @param logSelectionList log list
     * @param customMap custom log entries
     * @param transactionId transaction ID
     * @param serverURL webserver we connect to
     * @param disclosureMap disclosure settings
     */
    suspend fun sendLogs(
        logSelectionList: List<String>,
        customMap: Map<String, String>?,
        transactionId: String?,
        serverURL: String,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<Map<String, Any>>

    /**
     * Sends custom log entries to the server.
     *
     * @param customLogMap map of log data
     * @param transactionId transaction ID
     * @param serverURL webserver we connect to
     * @param disclosureMap disclosure settings
     */
    suspend fun sendCustomLog(
        customLogMap: Map<String, String>,
        transactionId: String?,
        serverURL: String,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<Map<String, Any>>

    /**
     * Requests all pending messages.
     *
     * @param serverURL webserver we connect to
     */
    suspend fun getPendingMessagesFromServer(
        serverURL: String
    ): InMobileResult<List<InAuthenticateMessage>>

    /**
     * Updates the device token.
     *
     * @param deviceToken newly obtained device token
     * @param serverURL webserver we connect to
     */
    suspend fun updateDeviceToken(
        deviceToken: String?,
        serverURL: String
    ): InMobileResult<Map<String, Any>>


    /**
     * Requests a list update.
     *
     * @param requestSelectionList list referencing the desired lists to request
     * @param deltaVersion version to request changes from
     * @param serverURL webserver we connect to
     */
    suspend fun requestListUpdate(
        requestSelectionList: List<String>,
        deltaVersion: String?,
        serverURL: String
    ): InMobileResult<Map<String, Any>>

    /**
     * Requests a list version.
     *
     * @param signatureFile the list whose version is requested
     */
    suspend fun requestListVersion(
        signatureFile: String
    ): InMobileResult<String>

    /**
     * Sends a customer response.
     *
     * @param response data from the customer's response
     * @param inAuthenticateMessage message that was received from the server
     * @param serverURL webserver we connect to
     * @param customMap map of log data
     */
    suspend fun sendCustomerResponse(
        response: String,
        inAuthenticateMessage: InAuthenticateMessage,
        serverURL: String,
        customMap: Map<String, String>?,
        eventId: String?,
        priority: String?
    ): InMobileResult<Map<String, Any>>

    /**
     * Processes a payload received from the server.
     *
     * @param opaqueObject from server
     */
    suspend fun handlePayload(
        opaqueObject: ByteArray
    ): InMobileResult<Map<String, Any>>


    /**
     * confirm the user with a biometric auth prompt
     *
     */
    suspend fun authenticate(
        application: Application,
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean>
}
