package com.belnevio.sse.datacollection.snapshots.models

import com.belnevio.sse.datacollection.IDataModel

/**
 * Every field is a nullable String; defaults apply only when an argument is omitted, an explicit
 * null stays null.
 */
data class GpsModel(
    val latitude: String? = "0.0",
    val longitude: String? = "0.0",
    val provider: String? = "none",
    val accuracy: String? = "0.0",
    val altitude: String? = "0.0",
    val speed: String? = "0.0"
) : IDataModel {
    // Covariant override: the model is already of the concrete type.
    override fun cast(): GpsModel {
        return this
    }
}
