package com.belnevio.sse.core.api

import com.belnevio.FlavorHelper
import com.belnevio.MMEConstants
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.ext.bio
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.Payload

internal class ApiCoreImpl(

) : IApiCore {
    companion object {
        @JvmField
        var stateCode = 0

        @JvmStatic
        fun nextStateA() : Int{
            // Doubling then halving leaves the value unchanged, e.g. 7 gives 14.0 then 7.
            val nextState = (stateCode * 2) * 0.5
            stateCode = nextState.toInt()
            return stateCode
        }

        @JvmStatic
        fun nextStateB() : Int{
            // Multiplies by five, e.g. 3 becomes 15.
            val nextState = (stateCode * 10) / 2
            stateCode = nextState
            return stateCode
        }

        @JvmStatic
        fun nextStateC() : Int{
            val nextState = stateCode + 2
            stateCode = nextState
            return stateCode
        }

        @JvmField
        var modulus = 2
        @JvmField
        var offset = 0
        @JvmField
        var expectedRemainder = 0

        private  var disclosureStates:Map<MMEConstants.DISCLOSURES, Boolean>? = null
    }

    override suspend fun generateLogPayload(
        clientLogConfig: List<Snapshots>,
        includeAndroidMessageDigest: Boolean,
        customLog: Map<String, String>?,
        transactionId: String?,
        disclosureMap: Map<MMEConstants.DISCLOSURES, Boolean>?
    ): InMobileResult<ByteArray> {
        // Checks run in order: initialization, registration, then entitlement; the first failure
        // is returned.
        if (MMECore.instance.isInitialized.not()) {
            return InMobileResult.errorResult(
                errorCode = "SDK_NOT_INITIALIZED",
                topLevelCode = "1161",
                customMessage = "Device is not initialized",
            )
        }

        if (MMECore.instance.isRegistered.not()) {
            return InMobileResult.errorResult(
                errorCode = "INMOBILE_SDK_NOT_REGISTERED",
                topLevelCode = "1162",
                customMessage = "Device is not registered",
            )
        }

        if (hasEntitlement(Entitlements.INMOBILE).not() && hasEntitlement(Entitlements.INAUTHENTICATE).not()) {
            return InMobileResult.errorResult(
                errorCode = "SDK_LICENSE: INMOBILE_NOT_PROVISIONED",
                topLevelCode = "1164",
                customMessage = "InMobile is not provisioned for the SDK",
            )
        }

        disclosureStates = disclosureMap

        val storage = MMECore.instance.storage
        var clientLogConfigList: List<String>? = null
        val logConfigList = storage.getSigfile("logConfigList")
        if (logConfigList != null) {
            // Entries are comma separated; blanks are dropped, so a trailing comma or an empty
            // stored value yields no log names.
            clientLogConfigList = logConfigList.split(",").map { it.trim() }
                .filter { it.isNotBlank() }
        }
        val finalLogConfig = clientLogConfigList ?: listOf()

        // Logs disabled by the server
        val disabledLogs =
            storage.getString(ColorBoxes.COLORBOX_GREY, "disabledLogs")
        var disabledLogsArray: List<String>? = null
        if (disabledLogs != null) {
            val typeToken = object : com.google.gson.reflect.TypeToken<List<String>>() {}.type
            try {
                // A malformed disabled-logs entry is reported and treated as no disabled logs, so
                // collection still proceeds.
                disabledLogsArray = MMECore.instance.serializer.deserialize(disabledLogs, typeToken)
            } catch (e: Exception) {
                e.bio()
            }
        }
        val disabledLogsList = disabledLogsArray ?: listOf()

        // When the client names logs, keep only those the stored configuration also lists
        val matchedLogs = if (clientLogConfig.isNotEmpty()) {
            // The intersect result is a set, so duplicate client log names collapse to one entry.
            clientLogConfig.map { it.clientLogName } intersect finalLogConfig
        } else {
            finalLogConfig
        }

        val logs =  matchedLogs.toMutableList()

        // Without the InMobile entitlement only InAuthenticate logs survive; an
        // InAuthenticate-only caller can end up with an empty list.
        if (hasEntitlement(Entitlements.INMOBILE).not()) {
            logs.retainAll(FlavorHelper.inAuthenticateLogs)
        }
        // When both root checks are requested, only the deep check is kept, so the plain root
        // check log is never collected alongside it.
        if (logs.contains("root_check_logs") && logs.contains("root_deep_check_logs") ) {
            logs.remove("root_check_logs")
        }

        // Requested logs the server has disabled are not collected but are still named in the
        // payload, so the receiver can tell disabled from unrequested.
        val requestedDisabledLogs = (logs intersect disabledLogsList).toList()

        // Names with no matching snapshot are dropped silently.
        val clientLogs = logs.filter { it !in disabledLogsList }.mapNotNull { log: String ->
            MMECore.instance.snapshots.snapshotFromClientName(log)
        }

        // The message digest is included when either the caller asks for it or the log list names
        // android_message_digest.
        val payload = opaqueObjectCore.generateLogPayload(clientLogs, includeAndroidMessageDigest || logs
            .contains("android_message_digest"), customLog, transactionId, DisabledLogs(requestedDisabledLogs))

        if (payload.isSuccess) {
            return InMobileResult(true,
                MMECore.instance.serializer.serialize(payload.result, Payload::class.java).toByteArray())
        } else {
            return InMobileResult(false, error = payload.error)
        }
    }
}
