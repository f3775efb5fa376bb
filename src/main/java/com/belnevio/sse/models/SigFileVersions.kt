package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/** The latest signature list versions the server holds. */
data class SigFileVersions(
    @SerializedName("root") val latestRootVersion: String,
    @SerializedName("malware") val latestMalwareVersion: String,
    @SerializedName("log_config") val latestLogConfigVersion: String
)
