/*
 * Reads the IDs.P2PAddressFromFileLoc entry from the cache and hashes it with toSha256Hex.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.ext.toSha256Hex
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.p2pAddressFileLocHash(core: IMMECore): String? {
    val p2pAddressFileLocId = core.ids[IDs.P2PAddressFromFileLoc]
        .idFromCacheOrNull()
    // If no ID is cached, the safe call makes the function return null.
    return p2pAddressFileLocId?.toSha256Hex()
}
