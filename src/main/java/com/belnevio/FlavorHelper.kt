package com.belnevio

import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.MalwareWithCategory
import com.belnevio.sse.datacollection.snapshots.models.RootModel

internal object FlavorHelper {
    /**
     *
     * Log suffixes exposed through [inAuthenticateLogs]. Defaults to
     * [root_check_logs, malware_info_logs, polling_gps_location_logs,
     * device_info_logs]
     */
    private val logFileNames: List<String> = listOf(
        "root_check_logs",
        "malware_info_logs",
        "polling_gps_location_logs",
        "device_info_logs"
    )

    /**
     * This exposes the same fixed list of log suffixes as logFileNames.
     */
    val inAuthenticateLogs = logFileNames

    /**
     * This method converts your malware category into
     * MME's [MalwareWithCategory].
     * @param mc - malware category
     * @returns MalwareWithCategory
     */
    internal fun getMalwareWithCategory(mc: MalwareCategory) =
        MalwareWithCategory(
            mc.name,
            mc.malwareCategory,
            mc.malwareSubcategory,
            mc.isDex
        )

    /**
     * This method converts your root log into MME's root model.
     * @param rootLog - root log
     * @returns RootModel
     */
    internal fun getRootModel(rootLog: RootLog) = RootModel(
        rootLog.rootStatus,
        rootLog.rootReasonCode,
        rootLog.sdkVersion,
        rootLog.rootVersion,
        rootLog.sigFileVersion,
        rootLog.rootList
    )

    /**
     * This method removes the snapshot events tied to each disclosure
     * that has been recorded as not accepted.
     * @param snapshots - a list of snapshot events
     * @returns list of the remaining snapshot events
     */
    internal fun handleDisclosures(snapshots: List<Snapshots>): List<Snapshots> {
        // If no user disclosures captured, return original list
        if (ApiCoreImpl.disclosureMap == null) return snapshots
        // Filtering works on a mutable copy, so the caller's list is never changed.
        val filteredSnapshots = snapshots.toMutableList()
        for (disclosures in MMEConstants.DISCLOSURES.values()) {
            // A disclosure that is absent from the map leaves its snapshots in place; only an
            // entry explicitly recorded as false removes them.
            if (ApiCoreImpl.disclosureMap?.containsKey(disclosures) == true) {
                // A key mapped to null counts as not accepted, so its snapshots are removed just
                // like an explicit false.
                val disclosed = ApiCoreImpl.disclosureMap?.get(disclosures) ?: false
                if (!disclosed) {
                    // Disclosure types without a listed snapshot group skip to the next disclosure
                    // instead of removing anything.
                    val disclosureSnapshots = when (disclosures) {
                        MMEConstants.DISCLOSURES.LOCATION -> {
                            listOf(
                                Snapshots.GPS,
                                Snapshots.GPS_POLLING,
                                Snapshots.SPOOF_HISTORY,
                                Snapshots.WIFI_NEIGHBORS
                            )
                        }

                        MMEConstants.DISCLOSURES.INSTALLED_APPS -> {
                            listOf(
                                Snapshots.APP_DATA_USAGE,
                                Snapshots.APP_INSTALLED_LIST,
                                Snapshots.MANIFEST_SEVERITY
                            )
                        }

                        else -> continue
                    }
                    // removeAll drops every occurrence of each listed snapshot, so a duplicated
                    // entry in the input is removed entirely, not just once.
                    filteredSnapshots.removeAll(disclosureSnapshots)
                }
            }
        }
        // The result is returned as a read-only list, and it holds the remaining snapshots in
        // their original order.
        return filteredSnapshots.toList()
    }
}
