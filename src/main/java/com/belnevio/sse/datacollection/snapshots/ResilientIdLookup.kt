/*
 * Fetches the IDs.Resilient entry through idFromCache and returns it unhashed, unlike the P2P
 * address lookups.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.resilientIdLookup(
    core: IMMECore
) = core.ids[IDs.Resilient].idFromCache()
