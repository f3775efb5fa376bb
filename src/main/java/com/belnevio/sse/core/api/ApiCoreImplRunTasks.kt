/*
 * Runs a fixed set of storage tasks in two concurrent batches on the caller's scope, handing each
 * task the same impl, boxes and core; the second batch waits for the first.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class ApiCoreImplRunTasks(
    private val impl: ApiCoreImpl,
    private val boxes: ColorBoxes,
    private val core: IMMECore
) {

    /**
     * Suspends until both batches finish; if any awaited task throws, awaitAll rethrows it and the
     * result below is never returned.
     */
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<String> {
        // All six tasks start at once and run concurrently; their return values are discarded,
        // since only completion matters.
        listOf(
            scope.async { P2PIdStoreCoroutine(impl, boxes, core) },
            scope.async { StoreP2PAddressFromIpCmd(impl, boxes, core)(this) },
            scope.async { StoreP2PAddressFromNetInterface(impl, boxes, core)(this) },
            scope.async { StoreP2PAddressFromFileLoc(impl, boxes, core)(this) },
            scope.async { StoreGdisIdLambda(impl, boxes, core)(this) },
            scope.async { StoreDrmKeyLambda(core, boxes)(this) }
        ).awaitAll()
        // The second batch starts only after the first one has completed.
        listOf(
            scope.async { StoreHardwareIdLambda(impl, boxes, core)(this) },
            scope.async { impl.storeIdIfNeeded(boxes, core.ids.get(IDs.Anomaly)) }
        ).awaitAll()
        return InMobileResult(true)
    }
}
