/*
 * Holds one snapshot of a device's telephony and SIM readings, with each property mapped by Gson's
 * SerializedName to a snake_case JSON key. Every property is nullable and defaults to null, so a
 * snapshot can carry only the values that were read, and Gson leaves null fields out of its output
 * unless serializeNulls is enabled. Through IDataModel, callers can recover this concrete type
 * with cast.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

/**
 * Coordinates, codes and identifiers are kept as strings, while the count uses Int and the flags
 * use Boolean; being a data class, two snapshots with equal readings compare equal and can be
 * copied with changes.
 */
data class TelephonyInfoModel(
    @SerializedName("cell_tower_id") val cellTowerId: String? = null,
    @SerializedName("local_area_code") val localAreaCode: String? = null,
    @SerializedName("mobile_country_code") val mobileCountryCode: String? = null,
    @SerializedName("iso_country_code") val isoCountryCode: String? = null,
    @SerializedName("mobile_network_code") val mobileNetworkCode: String? = null,
    @SerializedName("cell_tower_longitude") val cellTowerLongitude: String? = null,
    @SerializedName("cell_tower_latitude") val cellTowerLatitude: String? = null,
    @SerializedName("subscriber_id") val subscriberId: String? = null,
    @SerializedName("network_type") val networkType: String? = null,
    @SerializedName("phone_type") val phoneType: String? = null,
    @SerializedName("sim_state") val simState: String? = null,
    @SerializedName("network_name") val networkName: String? = null,
    @SerializedName("group_identifier_level1") val groupIdentifierLevel1: String? = null,
    @SerializedName("mms_user_agent_profile") val mmsUserAgentProfile: String? = null,
    @SerializedName("mms_user_agent") val mmsUserAgent: String? = null,
    @SerializedName("network_country_iso") val networkCountryIso: String? = null,
    @SerializedName("phone_count") val phoneCount: Int? = null,
    @SerializedName("has_icc_card") val hasIccCard: Boolean? = null,
    @SerializedName("hearing_aid_compatible") val hearingAidCompatible: Boolean? = null,
    @SerializedName("is_network_roaming") val isNetworkingRoaming: Boolean? = null,
    @SerializedName("is_sms_capable") val isSmsCapable: Boolean? = null,
    @SerializedName("is_tty_mode_supported") val isTtyModeSupported: Boolean? = null,
    @SerializedName("is_voice_capable") val isVoiceCapable: Boolean? = null,
    @SerializedName("is_world_phone") val isWorldPhone: Boolean? = null
) : IDataModel {
    // Returns the same instance unchanged, so a caller holding an IDataModel gets this type
    // without an unchecked cast.
    override fun cast(): TelephonyInfoModel = this
}
