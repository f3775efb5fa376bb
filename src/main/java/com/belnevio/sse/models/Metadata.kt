package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/** Metadata sent with every opaque object: platform, emulator result, ids, device and app. */
open class Metadata(
    @SerializedName("platform") val platform: String,
    @SerializedName("emulator") val emulatorExists: Int,
    @SerializedName("emulator_type") val emulatorType: String?,
    @SerializedName("ids") val ids: Array<NameValuePair>,
    @SerializedName("api") val api: Array<NameValuePair>,
    @SerializedName("app_id") val appId: String?,
    @SerializedName("logs") val logs: DisabledLogs?,
    @SerializedName("tags") val tags: List<String>?,
    @SerializedName("endpoint_metrics") val endpointMetrics: List<NameValuePair>
)
