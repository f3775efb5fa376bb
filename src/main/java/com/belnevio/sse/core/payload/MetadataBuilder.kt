/*
 * Builds the device metadata payload sent with requests. It starts an emulator check in the
 * caller's coroutine scope, then reads a stored SKU, the cached device ids and build properties
 * from the shared MMECore instance. Once the emulator result is awaited, it returns either a plain
 * Metadata or a MetadataWithSku, depending on whether a usable SKU is stored.
 */
package com.belnevio.sse.core.payload

import android.os.Build
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.models.DisabledLogs
import com.belnevio.sse.models.EmulatorData
import com.belnevio.sse.models.Metadata
import com.belnevio.sse.models.MetadataWithSku
import com.belnevio.sse.models.NameValuePair
import com.belnevio.sse.utilities.ApiStats
import com.belnevio.sse.utilities.OperatingSystemInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Class used to generate a [Metadata] object.
 *
 * @property label Value reported as the app id of the [Metadata] object.
 * @property logs The supplied [DisabledLogs] object.
 * @property tags A list of tags to supply with the [Metadata] object.
 */
class MetadataBuilder internal constructor (
    private val label: String?,
    private val logs: DisabledLogs?,
    private val tags: List<String>?) {

    /**
     * Generates a new [Metadata] object, or a [MetadataWithSku] when a SKU is stored.
     *
     * @param coroutineScope CoroutineScope in which the emulator check runs concurrently.
     */
    suspend fun build(coroutineScope: CoroutineScope): Metadata {
        // Started before the storage and id reads so the emulator check runs alongside them. Both
        // later awaits return the same completed result without rerunning the check, and a failure
        // inside the block is rethrown at the first await.
        val emulatorScore = coroutineScope.async(block = fetchEmulatorData)
        val storage = MMECore.instance.storage
        // A missing, blank or literal "null" value means no SKU is stored
        val sku = storage.getPlainText("L0D4^32", null)
            .takeUnless { it == null || it == "null" || it.isBlank() }
        // Optional ids come only from cache, so a missing one is skipped rather than fetched here.
        val ids = MMECore.instance.ids
        // Null entries are removed by filterNotNull, and resilientID is always present. For
        // example, if only the Android and hardware ids are cached, the array holds androidID,
        // hardwareID and resilientID.
        val deviceIds = listOf(
            ids[IDs.Android].idFromCacheOrNull()?.let { NameValuePair("androidID", it) },
            ids[IDs.Gsf].idFromCacheOrNull()?.let { NameValuePair("ia_id_3", it) },
            ids[IDs.Hardware].idFromCacheOrNull()?.let { NameValuePair("hardwareID", it) },
            ids[IDs.Advertising].idFromCacheOrNull()?.let { NameValuePair("ia_id_2", it) },
            ids[IDs.Anomaly].idFromCacheOrNull()?.let { NameValuePair("anomaly_id_1", it) },
            ids[IDs.Drm].idFromCacheOrNull()?.let { NameValuePair("device_id_1", it) },
            NameValuePair("resilientID", ids[IDs.Resilient].idFromCache())
        )
        // Android orders SUPPORTED_ABIS by preference, so index 0 is the device's primary ABI.
        val architecture = Build.SUPPORTED_ABIS[0]

        // The two branches differ only in the sku field, so any field change must be made in both.
        return if (sku != null) {
            MetadataWithSku(
                sku = sku,
                platform = "ARXAN",
                emulatorExists = emulatorScore.await().emulatorScore,
                emulatorType = emulatorScore.await().emulatorName,
                ids = deviceIds.filterNotNull().toTypedArray(),
                api = arrayOf(
                    NameValuePair("api_level", Build.VERSION.SDK_INT.toString()),
                    NameValuePair("manufacturer", Build.MANUFACTURER),
                    NameValuePair("os_rom", OperatingSystemInfo.customRomScan()),
                    NameValuePair("model", Build.MODEL),
                    NameValuePair("device_type", Build.ID),
                    NameValuePair("architecture", architecture)
                ),
                appId = label,
                logs = logs,
                tags = tags,
                endpointMetrics = ApiStats.getStoredApiStats())
        } else {
            // Reached when the stored value is absent, blank or the text "null".
            Metadata(
                platform = "ARXAN",
                emulatorExists = emulatorScore.await().emulatorScore,
                emulatorType = emulatorScore.await().emulatorName,
                ids = deviceIds.filterNotNull().toTypedArray(),
                api = arrayOf(
                    NameValuePair("api_level", Build.VERSION.SDK_INT.toString()),
                    NameValuePair("manufacturer", Build.MANUFACTURER),
                    NameValuePair("os_rom", OperatingSystemInfo.customRomScan()),
                    NameValuePair("model", Build.MODEL),
                    NameValuePair("device_type", Build.ID),
                    NameValuePair("architecture", architecture)
                ),
                appId = label,
                logs = logs,
                tags = tags,
                endpointMetrics = ApiStats.getStoredApiStats())
        }
    }

    /**
     * Adapts FetchEmulatorDataLambda to the suspend receiver type that async accepts, creating a
     * new instance on each invocation.
     */
    private val fetchEmulatorData: suspend CoroutineScope.() -> EmulatorData = { FetchEmulatorDataLambda()(this) }
}
