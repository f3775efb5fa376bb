package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

/**
 * Connection information about active Wifi
 *
 * @param ipAddress IP address of the device on the current available network.
 * @param linkSpeed Wifi link speed.
 * @param macAddress Mac address of the device.
 * @param networkId Network Id populated during any configured Wifi network.
 * @param rssi Received Signal Strength Indication.
 * @param ssid Current Service Set Identifier.
 * @param is5GhzBandSupported Denote whether 5GHz band is supported or not.
 * @param deviceToApRttSupported Denote whether device-to-AP RTT is supported or not.
 * @param enhancedPowerReportingSupported Denote whether enhanced power reporting is supported or not.
 * @param p2pSupported Denote whether device supports Wi-Fi Direct or not.
 * @param preferredNetworkOffloadSupported Denote whether preferred network offload is supported or not.
 * @param scanAlwaysAvailable Denote whether scanning of Wifi is always available or not.
 * @param tdlsSupported Denote whether Tunneled Direct Link Setup is supported or not.
 * @param isActNetworkMetered Denote whether active network is metered or not.
 *
 * @constructor Create [WifiConnectionModel] to send Wifi connection info.
 */
data class WifiConnectionModel(
    @SerializedName("ip")
    val ipAddress: String? = null,

    @SerializedName("linkspeed")
    val linkSpeed: String? = null,

    @SerializedName("macaddr")
    val macAddress: String = "02:00:00:00:00:00",

    @SerializedName("networkid")
    val networkId: String? = null,

    val rssi: String? = null,

    val ssid: String? = null,

    @SerializedName("is_5ghz_band_supported")
    val is5GhzBandSupported: Boolean? = null,

    @SerializedName("is_device_to_ap_rtt_supported")
    val deviceToApRttSupported: Boolean? = null,

    @SerializedName("is_enhanced_power_reporting_supported")
    val enhancedPowerReportingSupported: Boolean? = null,

    @SerializedName("is_p2p_supported")
    val p2pSupported: Boolean? = null,

    @SerializedName("is_preferred_network_offload_supported")
    val preferredNetworkOffloadSupported: Boolean? = null,

    @SerializedName("is_scan_always_available")
    val scanAlwaysAvailable: Boolean? = null,

    @SerializedName("is_tdls_supported")
    val tdlsSupported: Boolean? = null,

    @SerializedName("is_active_network_metered")
    val isActNetworkMetered: Boolean? = null,

) : IDataModel {

    /**
     * Returns this same instance, not a copy, typed as WifiConnectionModel, so code holding it
     * through IDataModel can read the Wifi fields without an unchecked cast. Because the class is
     * a data class, any change must go through copy(), which keeps the Gson names and the
     * defaults: null for every unset field, which Gson omits by default, and the fixed macaddr
     * value when none is given.
     */
    override fun cast(): WifiConnectionModel {
        // Nothing here can fail or return null, since the receiver is always an initialized
        // WifiConnectionModel.
        return this
    }
}
