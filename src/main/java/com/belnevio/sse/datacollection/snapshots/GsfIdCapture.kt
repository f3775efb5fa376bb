/*
 * Returns the Gsf identifier from the core's ids registry through its cache-or-null lookup, so the
 * result may be null.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import kotlinx.coroutines.CoroutineScope

internal class GsfIdCapture(private val core: IMMECore) {
    suspend fun CoroutineScope.capture(): String? = core.ids[IDs.Gsf].idFromCacheOrNull()
}
