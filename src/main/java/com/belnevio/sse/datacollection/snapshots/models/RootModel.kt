/*
 * Carries root status, reason code, version strings and a root list as nullable fields that Gson
 * maps from snake_case JSON keys, so any missing key leaves null.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

data class RootModel(
        @SerializedName("root_status_code")
        val rootStatus: String? = null,
        @SerializedName("root_status_reason_code")
        val rootReasonCode: String? = null,
        @SerializedName("sdk_version")
        val sdkVersion: String? = null,
        @SerializedName("root_version")
        val rootVersion: String? = null,
        @SerializedName("sigfile_version")
        val sigFileVersion: String? = null,
        @SerializedName("root_list")
        val rootList: List<String>? = null) : IDataModel {
    /**
     * Returns this same instance with its concrete type, so callers holding an IDataModel can read
     * RootModel fields without casting.
     */
    override fun cast(): RootModel {
        return this
    }
}
