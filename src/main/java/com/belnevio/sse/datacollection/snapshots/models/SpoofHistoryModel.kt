/*
 * Holds one snapshot of device readings as a Gson-mapped record: Wi-Fi and peer-to-peer addresses,
 * Wi-Fi, GPS and cell location values, camera and screen counts, boot and reset values, and
 * several device identifier strings. Each field is tied to its JSON key through SerializedName.
 * The class fits the IDataModel contract by returning itself.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and a
 * field missing from parsed JSON keeps its default. The five MAC fields default to one fixed
 * address string rather than null, so Gson still writes them when nothing is set. The numeric
 * fields default to 0, so a real reading of zero looks the same as an unset one.
 */
data class SpoofHistoryModel(
    @SerializedName("wifi_mac_1")
    val wifiMac1: String? = "02:00:00:00:00:00",

    @SerializedName("wifi_mac_2")
    val wifiMac2: String? = "02:00:00:00:00:00",

    @SerializedName("wifi_mac_3")
    val wifiMac3: String? = "02:00:00:00:00:00",

    @SerializedName("wifi_mac_4")
    val wifiMac4: String? = "02:00:00:00:00:00",

    @SerializedName("wifi_mac_5")
    val wifiMac5: String? = "02:00:00:00:00:00",

    @SerializedName("location_wifi_latitude")
    val locationWifiLatitude: String? = null,

    @SerializedName("location_wifi_longitude")
    val locationWifiLongitude: String? = null,

    @SerializedName("location_gps_latitude")
    val locationGpsLatitude: String? = null,

    @SerializedName("location_gps_longitude")
    val locationGpsLongitude: String? = null,

    @SerializedName("location_cell_latitude_cdma")
    val locationCellLatitudeCdma: String? = null,

    @SerializedName("location_cell_longitude_cdma")
    val locationCellLongitudeCdma: String? = null,

    @SerializedName("location_cellid_gsm")
    val locationCellIdGsm: String? = null,

    @SerializedName("location_areacode_gsm")
    val locationAreaCodeGsm: String? = null,

    @SerializedName("num_cameras")
    val numCameras: Int = 0,

    @SerializedName("screen_size_width")
    val screenSizeWidth: Int = 0,

    @SerializedName("screen_size_height")
    val screenSizeHeight: Int = 0,

    @SerializedName("boot_id")
    val bootId: String? = null,

    @SerializedName("factory_reset_time")
    val factoryResetTime: String? = null,

    @SerializedName("p2p_address_1")
    val p2pAddress1: String? = null,

    @SerializedName("p2p_address_2")
    val p2pAddress2: String? = null,

    @SerializedName("p2p_address_3")
    val p2pAddress3: String? = null,

    @SerializedName("p2p_address_4")
    val p2pAddress4: String? = null,

    @SerializedName("resilient")
    val resilientId: String? = null,

    @SerializedName("mock_location")
    val mockLocation: Boolean = false,

    @SerializedName("ia_id_1")
    val androidId: String? = null,

    @SerializedName("ia_id_2")
    val advertisingId: String? = null,

    @SerializedName("ia_id_3")
    val gsfId: String? = null,

    @SerializedName("device_id_1")
    val drmId: String? = null
) : IDataModel {
    // Returns this same instance, typed as IDataModel, with no copy or conversion.
    override fun cast(): IDataModel {
        return this
    }
}
