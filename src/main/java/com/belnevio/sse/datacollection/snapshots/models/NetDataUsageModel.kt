/*
 * Holds one network usage record whose connection type and sent and received byte counts are
 * nullable strings, named for JSON by Gson's snake_case keys.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

/**
 * Model class for net data usage
 */
@Suppress("PropertyName")
data class NetDataUsageModel(
    @SerializedName("connection_type") val connectionType: String? = null,
    @SerializedName("bytes_sent") val bytesSent: String? = null,
    @SerializedName("bytes_received") val bytesReceived: String? = null
) : IDataModel {
    /**
     * Returns this same instance as the concrete type, so callers holding an IDataModel need no
     * manual cast.
     */
    override fun cast(): NetDataUsageModel {
        return this
    }
}
