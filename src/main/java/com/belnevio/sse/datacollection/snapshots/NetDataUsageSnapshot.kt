/*
 * Builds one network-usage record per call from the active network's transport label and the
 * device-wide sent and received byte totals, each stored as a string. capture reads TrafficStats
 * directly and gets the label from getConnectionType. That lookup checks the network-state
 * permission, then the connectivity service, then the active network's capabilities, and falls
 * back to NETWORK_STATE_DISABLED at each step. Nothing is cached, so each call reflects the moment
 * it runs.
 */
package com.belnevio.sse.datacollection.snapshots

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.TrafficStats
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.NetDataUsageModel
import com.belnevio.sse.ext.permissionGranted

/**
 * Collects the current network data stats:
 *  - Connection Type (eg. WIFI, MOBILE, ETHERNET)
 *  - Total device bytes transmitted
 *  - Total device bytes received
 */
internal object NetDataUsageSnapshot : ISnapshot {

    /**
     * The wrapper always holds exactly one model. The totals are cumulative counters since boot,
     * not per-call deltas. Where a device lacks them, TrafficStats reports UNSUPPORTED, and that
     * value is stored as the string "-1".
     */
    override fun capture(): ModelListWrapper<NetDataUsageModel> = ModelListWrapper(
        listOf(
            NetDataUsageModel(
                connectionType = getConnectionType(),
                bytesSent = TrafficStats.getTotalTxBytes().toString(),
                bytesReceived = TrafficStats.getTotalRxBytes().toString()
            )
        )
    )

    override fun getSnapshotType(): Snapshots = Snapshots.NETWORK_DATA_USAGE

    private fun getConnectionType(): String = getConnectionTypeAb23()

    @SuppressLint("MissingPermission")
    private fun getConnectionTypeAb23(): String {
        val context = MMECore.instance.appContext

        // This runs before any connectivity call, so a missing permission yields
        // NETWORK_STATE_DISABLED instead of a SecurityException.
        if (!context.permissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "NETWORK_STATE_DISABLED"
        }

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "NETWORK_STATE_DISABLED"

        // With no active network, activeNetwork is null and getNetworkCapabilities returns null,
        // so the elvis returns NETWORK_STATE_DISABLED.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        ) ?: return "NETWORK_STATE_DISABLED"

        // Branches are tried in order, so a network reporting both Wi-Fi and cellular transport is
        // labelled NETWORK_STATE_WIFI. A network with none of these three transports also ends as
        // NETWORK_STATE_DISABLED.
        return when {
            true == networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "NETWORK_STATE_WIFI"
            true == networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "NETWORK_STATE_MOBILE"
            true == networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "NETWORK_STATE_ETHERNET"
            else -> "NETWORK_STATE_DISABLED"
        }
    }

    @SuppressLint("MissingPermission")
    private fun getConnectionTypeBl23(): String {
        val context = MMECore.instance.appContext

        if (!context.permissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return "NETWORK_STATE_DISABLED"
        }

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "NETWORK_STATE_DISABLED"

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
            ?: return "NETWORK_STATE_DISABLED"

        return if (activeNetworkInfo.state == NetworkInfo.State.CONNECTED) {
            "NETWORK_STATE_${activeNetworkInfo.typeName}"
        } else "NETWORK_STATE_NONE"
    }
}
