/*
 * Returns the P2PAddressFromOS identifier from the core's ID cache as SHA-256 hex.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.ext.toSha256Hex
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.p2pAddressFromOs(
    core: IMMECore
): String {
    // A cache miss falls back to a fixed all-zero address, so the function always returns a hash
    // rather than null.
    val id = core.ids.get(IDs.P2PAddressFromOS)
        .idFromCacheOrNull() ?: "00:00:00:00:00:00"
    return id.toSha256Hex()
}
