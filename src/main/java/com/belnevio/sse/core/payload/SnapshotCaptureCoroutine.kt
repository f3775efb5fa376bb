/*
 * Captures a single snapshot, times the capture and logs it. It returns the snapshot's type paired
 * with its model, which the payload collector turns into a map entry.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.logging.Bio
import kotlinx.coroutines.CoroutineScope

internal class SnapshotCaptureCoroutine(private val snapshot: ISnapshot) {

    suspend fun invoke(scope: CoroutineScope): Pair<Snapshots, IDataModel> {
        val startTime = System.currentTimeMillis()

        // A failed capture is logged and replaced by an empty model
        val model: IDataModel = try {
            snapshot.capture()
        } catch (e: Exception) {
            Bio.e("${snapshot.snapshotType.name} capture failed: $e")
            ModelListWrapper(emptyList<IDataModel>())
        }

        // The caller reads `first` to look up the payload key, so the type must stay in the first
        // slot.
        val payload = Pair(snapshot.snapshotType, model)

        val endTime = System.currentTimeMillis()
        // The duration includes the time spent on a failed capture before the fallback model was
        // built.
        val duration = endTime - startTime

        Bio.log(
            3,
            "GEN_LOG",
            "Log ${payload.first.name} took: ${duration}ms"
        )

        return payload
    }
}
