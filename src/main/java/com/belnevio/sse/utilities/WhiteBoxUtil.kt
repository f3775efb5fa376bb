package com.belnevio.sse.utilities

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.toSha256Hex
import com.belnevio.sse.models.WhiteBoxPolicyLog
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.coroutineScope

/**
 * Guards the white-box items: each access checks the item's policies against the device, records
 * the access under "WHITE_BOX_POLICY" (read back by WhiteboxPolicySnapshot) and gives the id the
 * item is stored under.
 */
internal object WhiteBoxUtil {
    private val logsType = object : TypeToken<List<WhiteBoxPolicyLog>>() {}.type

    suspend fun handlePolicies(name: String, accessStatus: String, vararg policies: WhiteboxPolicy): String {
        val key = name.toSha256Hex()
        val values = policies.map { it.name }
        try {
            coroutineScope { ValidatePoliciesLambda(arrayOf(*policies), key, values)(this) }
        } catch (e: InMobileException) {
            storeLog(WhiteBoxPolicyLog(name, "denied", values))
            throw e
        }
        storeLog(WhiteBoxPolicyLog(name, accessStatus, values))
        return key
    }

    suspend fun validatePolicy(policy: WhiteboxPolicy, key: String, values: List<String>) {
        val core = MMECore.instance
        val broken = when (policy) {
            WhiteboxPolicy.ROOT -> try {
                RootDetection.getRootDetectionLog(false).rootStatus != "DEVICE_NOT_ROOTED"
            } catch (e: InMobileException) {
                true
            }
            WhiteboxPolicy.EMULATOR -> EmulatorDetection.getEmulatorData(core.appContext).emulatorType != null
        }
        if (broken) {
            throw InMobileException("POLICY_VIOLATION", "1399", "White box policy ${policy.name} not met for $key ($values)")
        }
    }

    private suspend fun storeLog(log: WhiteBoxPolicyLog) {
        val core = MMECore.instance
        val stored = core.storage.getString(ColorBoxes.COLORBOX_GREY, "WHITE_BOX_POLICY")
        val logs = stored?.let { core.serializer.deserialize<List<WhiteBoxPolicyLog>>(it, logsType) }
            ?.toMutableList() ?: mutableListOf()
        // A log is kept per file: the latest access replaces the earlier one.
        logs.remove(log)
        logs.add(log)
        core.storage.putString(ColorBoxes.COLORBOX_GREY, "WHITE_BOX_POLICY", core.serializer.serialize(logs, logsType))
    }
}
