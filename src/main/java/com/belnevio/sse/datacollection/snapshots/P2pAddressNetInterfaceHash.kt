/*
 * Returns the toSha256Hex hash of the cached IDs.P2PAddressFromNetInterface value, or null when
 * idFromCacheOrNull returns nothing.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.ext.toSha256Hex
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.p2pAddressNetInterfaceHash(core: IMMECore): String? {
    // The Elvis operator returns early, so a missing ID is never hashed.
    val p2pAddressNetInterfaceId = core.ids[IDs.P2PAddressFromNetInterface]
        .idFromCacheOrNull() ?: return null
    return p2pAddressNetInterfaceId.toSha256Hex()
}
