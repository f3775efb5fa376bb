/*
 * Gathers the requested snapshot types into one payload map. It keeps the repository snapshots
 * whose type is in `snapshotTypes`, starts one `async` child of the given scope per snapshot, and
 * waits for all of them. It then keys each captured model by its type's `payloadKey`, logs the
 * total elapsed time and wraps the map in a success result.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.SnapshotRepository
import com.belnevio.sse.datacollection.snapshots.Snapshots
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class PayloadCollectionCoroutine(private val snapshotTypes: List<Snapshots>) {

    suspend fun invoke(scope: CoroutineScope): InMobileResult<Map<String, ModelListWrapper<*>>> {
        val startTime = System.currentTimeMillis()

        // Requested types with no matching repository snapshot simply get no entry in the map.
        val snapshotsToCapture: List<ISnapshot> = SnapshotRepository.getAll().filter { it.snapshotType in snapshotTypes }

        // Each requested snapshot is captured concurrently
        val results: List<Pair<Snapshots, IDataModel>> = snapshotsToCapture
            .map { snapshot ->
                scope.async {
                    SnapshotCaptureCoroutine(snapshot).invoke(this)
                }
            }
            .awaitAll()

        // `associate` keeps the last pair when two snapshots share a `payloadKey`.
        val capturedMap: Map<String, ModelListWrapper<*>> = results.associate {
            it.first.payloadKey to (it.second as ModelListWrapper<*>)
        }

        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        // Only the logging and result construction run inside this try, so a failure in `awaitAll`
        // or the cast above leaves `invoke` as an exception rather than as the error result.
        return try {

            Bio.log(
                3,
                "GEN_LOG",
                "Log collection took: ${duration}ms"
            )

            InMobileResult(true, capturedMap)
        } catch (e: Exception) {
            e.bio()
            InMobileResult.errorResult(
                "ERROR_GENERATING_OBJECT",
                "25293",
                "Failed to generate collection payload")
        }

    }
}
