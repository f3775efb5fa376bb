package com.belnevio.sse.datacollection.snapshots

import android.app.ActivityManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.ActivityServiceValues

/** The names of the running app processes, from the activity service source. */
internal object AppActivitySnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.APP_ACTIVITY

    override fun capture(): ModelListWrapper<String> {
        val processes = MMECore.instance.dataSources[DataSources.ACTIVITY_SERVICE]
            .getOrNull<List<ActivityManager.RunningAppProcessInfo>>(ActivityServiceValues.RUNNING_PROCESSES)
        return ModelListWrapper(processes?.map { it.processName } ?: emptyList())
    }
}
