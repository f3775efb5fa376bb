package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.AccelerometerModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.AccelerometerValues

/** The device's mean acceleration, from the accelerometer source. */
internal object AccelerometerSnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.ACCELEROMETER

    override fun capture(): ModelListWrapper<AccelerometerModel> =
        ModelListWrapper(listOfNotNull(
            MMECore.instance.dataSources[DataSources.ACCELEROMETER].getOrNull<AccelerometerModel>(AccelerometerValues.SNAPSHOT)
        ))
}
