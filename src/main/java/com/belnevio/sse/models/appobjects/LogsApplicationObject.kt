/*
 * Carries aggregated logs as a map of named model-list wrappers, plus identifying and timing
 * metadata, as an IApplicationObject whose overridable type defaults to "aggregate_log". Gson
 * writes fields under their SerializedName keys, such as log_collection_time_seconds.
 */
package com.belnevio.sse.models.appobjects

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.models.IApplicationObject

/**
 * Only data and logCollectionTime lack defaults, so every construction must pass both; nullable
 * fields default to null.
 */
data class LogsApplicationObject(
    override var type: String = "aggregate_log",
    val data: Map<String, ModelListWrapper<*>>,
    @Deprecated("We hardcode this to empty string, server does not require it so we should remove it")
    @field:SerializedName("perm_id") val permId: String = "",
    @Deprecated("We hardcode this to empty string, server does not require it so we should remove it")
    @field:SerializedName("device_pid") val devicePid: String = "",
    @field:SerializedName("transaction_id") val transactionId: String? = null,
    @field:SerializedName("checked_at") val checkedAt: String? = null,
    @field:SerializedName("sdk_version") val sdkVersion: String = "Android-MME-10.4.0",
    @field:SerializedName("ia_id_3") val iaId3: String? = null,
    @field:SerializedName("log_collection_time_seconds") val logCollectionTime: Float

) : IApplicationObject
