package com.belnevio.sse.datacollection.snapshots

import android.location.Location
import android.annotation.SuppressLint

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.GpsModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.GpsValues

internal object GpsPollingSnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.GPS_POLLING

    @SuppressLint("MissingPermission")
    override fun capture(): ModelListWrapper<GpsModel> {
        // Query the polled GPS location
        val models = mutableListOf<GpsModel>()

        // add() returns a non-null Boolean, so the default branch runs only when no polled value
        // exists. The list therefore always holds exactly one model.
        MMECore.instance.dataSources[DataSources.GPS].getOrNull<Location>(GpsValues.GPS_POLLED)?.run {
            models.add(
                GpsModel(
                    latitude = latitude.toString(),
                    longitude = longitude.toString(),
                    provider = provider,
                    accuracy = accuracy.toString(),
                    altitude = altitude.toString(),
                    speed = speed.toString()
                )
            )
        } ?: kotlin.run {
            // If we don't have real data, just populate with the defaults
            models.add(
                GpsModel()
            )
        }

        return ModelListWrapper(models)
    }
}
