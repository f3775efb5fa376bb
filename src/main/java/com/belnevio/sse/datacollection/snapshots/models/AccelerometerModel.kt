package com.belnevio.sse.datacollection.snapshots.models

import com.belnevio.sse.datacollection.IDataModel
import com.google.gson.annotations.SerializedName

/** The device's mean acceleration and whether it reads other than at rest. */
data class AccelerometerModel(
    @SerializedName("total_acceleration") val totalAcceleration: String,
    @SerializedName("is_moving") val isMoving: String
) : IDataModel {
    override fun cast(): AccelerometerModel = this
}
