/*
 * Returns the P2PAddressFromIpCmd identifier from the core's ID cache, hashed to SHA-256 hex, or
 * null when the cache has no value.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.ext.toSha256Hex
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.p2pAddressFromIpCmd(
    core: IMMECore
): String? = core.ids.get(IDs.P2PAddressFromIpCmd)
    .idFromCacheOrNull()
    ?.toSha256Hex()
