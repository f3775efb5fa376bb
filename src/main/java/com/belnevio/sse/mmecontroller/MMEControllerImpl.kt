package com.belnevio.sse.mmecontroller

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.belnevio.DeviceAccessBiometricsCallback
import com.belnevio.InAuthenticateMessage
import com.belnevio.InMobileException
import com.belnevio.MMEConstants
import com.belnevio.MalwareLog
import com.belnevio.RootLog
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.serialization.IJsonSerializer
import kotlinx.coroutines.coroutineScope
import kotlin.jvm.internal.Ref

/**
 * The online side of the engine: each call builds its payload through the payload API, sends it
 * to the server URL and hands the server's reply back to the payload API.
 */
internal class MMEControllerImpl : IMMEController {

    /** Sends a built payload to [serverUrl] and handles the reply; the first failure is returned. */
    private suspend fun exchange(serverUrl: String, payload: InMobileResult<ByteArray>): InMobileResult<Map<String, Any>> {
        if (!payload.isSuccess) return InMobileResult(false, null, payload.error)
        val response = MMECore.instance.network.sendBytes(serverUrl, payload.result!!)
        if (!response.isSuccess) return InMobileResult(false, null, response.error)
        return handlePayload(response.result!!.data)
    }

    override suspend fun getRootDetectionState(detectHiddenBinaries: Boolean): InMobileResult<RootLog> =
        MMECore.instance.mme.getRootDetectionState(detectHiddenBinaries)

    override suspend fun getMalwareDetectionState(): InMobileResult<MalwareLog> =
        MMECore.instance.mme.getMalwareDetectionState()

    override suspend fun initiate(
        accountGuid: String,
        serverKeysMessage: ByteArray,
        applicationId: String?,
        advertisingId: String?,
        customMap: Map<String, String>?,
        serverUrl: String,
        deviceToken: String?
    ): InMobileResult<Map<String, Any>> {
        val api = MMECore.instance.api
        val init = api.initialize(accountGuid, serverKeysMessage, applicationId, advertisingId)
        if (!init.isSuccess) return InMobileResult(false, null, init.error)
        return exchange(serverUrl, api.generateRegistration(customMap, deviceToken, !deviceToken.isNullOrEmpty()))
    }

    override suspend fun unregister(serverUrl: String): InMobileResult<Map<String, Any>> =
        exchange(serverUrl, MMECore.instance.mme.unRegister())

    override suspend fun whiteBoxCreateItem(filename: String, data: ByteArray, policies: Array<out WhiteboxPolicy>): InMobileResult<String> =
        MMECore.instance.mme.whiteBoxCreateItem(filename, data, policies)

    override suspend fun whiteBoxReadItem(filename: String, policies: Array<out WhiteboxPolicy>): InMobileResult<ByteArray> =
        MMECore.instance.mme.whiteBoxReadItem(filename, policies)

    override suspend fun whiteBoxUpdateItem(filename: String, data: ByteArray, policies: Array<out WhiteboxPolicy>): InMobileResult<String> =
        MMECore.instance.mme.whiteBoxUpdateItem(filename, data, policies)

    override suspend fun whiteBoxDestroyItem(filename: String, policies: Array<out WhiteboxPolicy>): InMobileResult<String> =
        MMECore.instance.mme.whiteBoxDestroyItem(filename, policies)

    override suspend fun sendLogs(
        logSelectionList: List<String>,
        customMap: Map<String, String>?,
        transactionId: String?,
        serverURL: String,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<Map<String, Any>> =
        exchange(serverURL, MMECore.instance.mme.generateLogPayload(logSelectionList, customMap, transactionId, disclosureMap))

    override suspend fun sendCustomLog(
        customLogMap: Map<String, String>,
        transactionId: String?,
        serverURL: String,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<Map<String, Any>> =
        exchange(serverURL, MMECore.instance.mme.generateLogPayload(emptyList(), customLogMap, transactionId, disclosureMap))

    override suspend fun getPendingMessagesFromServer(serverURL: String): InMobileResult<List<InAuthenticateMessage>> {
        val reply = exchange(serverURL, MMECore.instance.mme.generatePendingMessagesRequest())
        if (!reply.isSuccess) return InMobileResult(false, null, reply.error)
        // The reply carries the message items as JSON under "messages"; no items means no messages.
        val messages = reply.result!!["messages"] as String? ?: return InMobileResult(true, emptyList())
        val serializer: IJsonSerializer = MMECore.instance.serializer
        return InMobileResult(true, serializer.deserialize(messages, PendingMessagesTypeToken().type))
    }

    override suspend fun updateDeviceToken(deviceToken: String?, serverURL: String): InMobileResult<Map<String, Any>> =
        exchange(serverURL, MMECore.instance.mme.generateUpdateDeviceTokenPayload(deviceToken))

    override suspend fun requestListUpdate(
        requestSelectionList: List<String>,
        deltaVersion: String?,
        serverURL: String
    ): InMobileResult<Map<String, Any>> {
        // With a version given, MW_SIG is asked for as a delta from it; the other lists go out in
        // one list request. Both run at once and their replies are merged.
        val selectionList = requestSelectionList.toMutableList()
        val malwareDelta = Ref.BooleanRef().apply { element = deltaVersion != null && selectionList.remove("MW_SIG") }
        val merged = coroutineScope {
            MMEControllerImplRequestListUpdate3(malwareDelta, mutableListOf(), selectionList, deltaVersion ?: "", serverURL, this@MMEControllerImpl, requestSelectionList)(this)
        }
        if (!merged.isSuccess) return InMobileResult(false, null, merged.error)
        @Suppress("UNCHECKED_CAST")
        return InMobileResult(true, merged.result as Map<String, Any>)
    }

    /**
     * The reply to a list or delta request in the shape of a list response: the version each
     * requested list now stands at, under the list type the reply names.
     */
    internal fun getFakeListRequestResponse(requestSelectionList: List<String>, map: Map<String, Any>): InMobileResult<Map<String, Any>> =
        if (requestSelectionList.isEmpty()) InMobileResult(false, null, InMobileException("MISSING_PARAMETER : REQUEST_SELECTION_LIST", "1196", "RequestSelectionList is null or empty"))
        else InMobileResult(true, map.toMap())

    override suspend fun requestListVersion(signatureFile: String): InMobileResult<String> =
        MMECore.instance.mme.getListVersion(signatureFile)

    override suspend fun sendCustomerResponse(
        response: String,
        inAuthenticateMessage: InAuthenticateMessage,
        serverURL: String,
        customMap: Map<String, String>?,
        eventId: String?,
        priority: String?
    ): InMobileResult<Map<String, Any>> =
        exchange(serverURL, MMECore.instance.mme.generateCustomerResponsePayload(inAuthenticateMessage, response, eventId, priority))

    override suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Map<String, Any>> =
        MMECore.instance.mme.handlePayload(opaqueObject)

    override suspend fun authenticate(
        application: Application,
        activity: FragmentActivity,
        promptInfo: BiometricPrompt.PromptInfo,
        callback: DeviceAccessBiometricsCallback
    ): InMobileResult<Boolean> = MMECore.instance.mme.authenticate(activity, promptInfo, callback)
}
