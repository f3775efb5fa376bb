/*
 * Captures the Wi-Fi access points visible to the device, with one WifiNeighborsModel per scan
 * result holding SSID, capabilities, frequency and signal level as strings. capture first calls
 * checkPermissions, which combines the LOCATION disclosure flag from ApiCoreImpl with the Wi-Fi
 * and location permissions. It then requires an enabled WifiManager before it requests a scan and
 * reads the results. Every failed gate yields a wrapper holding null.
 */
package com.belnevio.sse.datacollection.snapshots

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager

import com.belnevio.MMEConstants
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.WifiNeighborsModel
import com.belnevio.sse.ext.permissionGranted
import com.belnevio.sse.ext.permissionsGranted

object WifiNeighborsSnapshot : ISnapshot {

    private val REQUIREMENTS = listOf(
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE
    )

    private val disclosures: Map<MMEConstants.DISCLOSURES, Boolean>?
        get() = ApiCoreImpl.disclosureMap

    private fun checkPermissions(): Boolean {
        val context = MMECore.instance.appContext
        // A null disclosure map or an absent LOCATION entry does not block the capture; only an
        // explicit false does.
        if (disclosures?.get(MMEConstants.DISCLOSURES.LOCATION) == false) return false
        // Both permissions in REQUIREMENTS must be granted, plus either coarse or fine location.
        return context.permissionsGranted(REQUIREMENTS) &&
                (context.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                context.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
    }

    override fun capture(): ModelListWrapper<WifiNeighborsModel> {
        val context = MMECore.instance.appContext
        if (checkPermissions().not()) {
            return ModelListWrapper(null)
        }

        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

        if (wm == null || wm.isWifiEnabled.not()) {
            return ModelListWrapper(null)
        }

        // startScan only requests a scan, which completes asynchronously, and its return value is
        // ignored. scanResults below returns whatever results the system currently holds.
        wm.startScan()
        // A null result list yields a wrapper around null, while an empty list gives an empty
        // model list.
        val wifiScanResults = wm.scanResults ?: return ModelListWrapper(null)
        val result = wifiScanResults.map { scanResult ->
            WifiNeighborsModel(
                scanResult.SSID,
                scanResult.capabilities,
                scanResult.frequency.toString(),
                scanResult.level.toString()
            )
        }

        return ModelListWrapper(result)
    }

    override fun getSnapshotType(): Snapshots {
        return Snapshots.WIFI_NEIGHBORS
    }
}
