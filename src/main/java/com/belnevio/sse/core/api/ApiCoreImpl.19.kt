package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.models.ErrorData
import com.belnevio.sse.models.RegistrationResponse
import com.belnevio.sse.models.ServerInstructionSet
import com.belnevio.sse.models.SigFileVersions
import com.belnevio.sse.models.SignatureData

// This excerpt holds part of the class ApiCoreImpl: the code that handles an opaque payload by
// walking its response objects and storing each kind of server data. Members it uses, declared elsewhere in the class:
// storeSigList(data: SignatureData)
// handleDeltaResponse(obj: Response.Obj): Map<String, String>
// opaqueObjectCore
internal class ApiCoreImpl : IApiCore {

    /**
     * Objects are handled in the order the response lists them; unknown types are skipped without
     * an error.
     */
    override suspend fun handlePayload(opaqueObject: ByteArray): InMobileResult<Map<String, Any>> {
        if (!MMECore.instance.isInitialized) return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1254", "Device is not initialized")
        if (opaqueObject.isEmpty()) return InMobileResult.errorResult("MISSING_PARAMETER : OPAQUE_OBJECT", "1253", "OpaqueObject is null or empty")
        val core = MMECore.instance

        val coreResult = opaqueObjectCore.handlePayload(opaqueObject)
        // Only a failure with no result returns here; a non-success carrying a result still falls
        // through to the loop.
        if (!coreResult.isSuccess && coreResult.result == null) return InMobileResult(error = coreResult.error)

        val response = coreResult.result!!
        val map: MutableMap<String, Any> = mutableMapOf()

        // An empty object list still marks the device as registered and returns an empty map.
        for (obj in response.objs) {
            when (obj.type) {
                "server_signature_list_version" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), SigFileVersions::class.java)
                    core.storage.putPlainText("remoteRootSigVersion", d.latestRootVersion)
                    core.storage.putPlainText("remoteMwSigVersion", d.latestMalwareVersion)
                    core.storage.putPlainText("remoteLogConfigVersion", d.latestLogConfigVersion)
                }
                "server_instruction_set" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), ServerInstructionSet::class.java)
                    core.storage.putString(ColorBoxes.COLORBOX_GREY, "entitlements", d.license.entitlements.toString())
                    core.storage.putString(ColorBoxes.COLORBOX_GREY, "disabledLogs", d.settings.disabledLogs.toString())
                    core.storage.putString(ColorBoxes.COLORBOX_BLACK, "replayDetectionStatus", d.settings.replayDetection.status)
                    // The threshold is stored as a string multiplied by 1000, so a value of 30 is
                    // written as "30000".
                    core.storage.putString(ColorBoxes.COLORBOX_BLACK, "replayDetectionThreshold", (d.settings.replayDetection.thresholdTime * 1000).toString())
                }
                "signature_list" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), SignatureData::class.java)
                    storeSigList(d)
                    // Version is reported under the legacy "malware" type name
                    map[d.type.replace("malwareV2", "malware")] = d.version
                }
                "broadcast_key_set" -> {
                    val mapType = object : TypeToken<HashMap<String, String>>() {}.type
                    val d = core.serializer.deserialize<HashMap<String, String>>(obj.data.toString(), mapType)
                    // Each broadcast key entry is written under its own name into the black box,
                    // replacing any earlier value stored under that key.
                    for ((k, v) in d) core.storage.putString(ColorBoxes.COLORBOX_BLACK, k, v)
                }
                "registration_response" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), RegistrationResponse::class.java)
                    d.signatureList.forEach { sl -> storeSigList(sl.data) }
                    // Versions from a registration response can overwrite keys set earlier in the
                    // loop, since later putAll calls replace existing entries.
                    map.putAll(d.versions)
                    d.broadcastkey?.data?.forEach { (k, v) -> core.storage.putString(ColorBoxes.COLORBOX_BLACK, k, v) }
                }
                "response_delta" -> {
                    map.putAll(handleDeltaResponse(obj))
                }
                "customer_messages" -> {
                    val items = obj.data.asJsonObject.get("items")
                    // When items is not an array, the message object adds nothing to the result
                    // map.
                    if (items.isJsonArray) {
                        map.putAll(mapOf("result" to obj.data.toString()))
                        map["messages"] = obj.data.asJsonObject.get("items").toString()
                    }
                }
                "error" -> {
                    val d = core.serializer.deserialize(obj.data.toString(), ErrorData::class.java)
                    // An expired license stops processing at once, and objects after it are never
                    // stored; any other error type is only logged and the loop continues.
                    if (d.type == "license_expired") {
                        return InMobileResult.errorResult("SDK_LICENSE: NOT FOUND", "1257", "SDK license is expired or does not exist")
                    }
                    Bio.e("HandlePayload error: " + d.type)
                }
            }
        }

        // Registration is marked only after every object was processed; an early license_expired
        // return leaves the state unchanged.
        core.storage.putString(ColorBoxes.COLORBOX_GREY, "a_registeredState", "true")
        core.isRegistered = true
        return InMobileResult(success = true, result = map)
    }

    companion object
}
