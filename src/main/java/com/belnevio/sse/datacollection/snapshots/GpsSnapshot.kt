package com.belnevio.sse.datacollection.snapshots

import android.location.Location
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.GpsModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.GpsValues

/** The last known location, or the defaults when there is none. */
internal object GpsSnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.GPS

    override fun capture(): ModelListWrapper<GpsModel> {
        val location = MMECore.instance.dataSources[DataSources.GPS].getOrNull<Location>(GpsValues.LAST_KNOWN)
        val model = location?.run {
            GpsModel(
                latitude = latitude.toString(),
                longitude = longitude.toString(),
                provider = provider,
                accuracy = accuracy.toString(),
                altitude = altitude.toString(),
                speed = speed.toString()
            )
        } ?: GpsModel()
        return ModelListWrapper(listOf(model))
    }
}
