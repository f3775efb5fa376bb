package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/** [Metadata] with the stored SKU. */
class MetadataWithSku(
    @SerializedName("sku") val sku: String,
    platform: String,
    emulatorExists: Int,
    emulatorType: String?,
    ids: Array<NameValuePair>,
    api: Array<NameValuePair>,
    appId: String?,
    logs: DisabledLogs?,
    tags: List<String>?,
    endpointMetrics: List<NameValuePair>
) : Metadata(platform, emulatorExists, emulatorType, ids, api, appId, logs, tags, endpointMetrics)
