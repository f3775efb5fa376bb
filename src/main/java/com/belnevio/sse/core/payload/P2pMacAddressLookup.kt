package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the first Wi-Fi P2P MAC address available, or "00:00:00:00:00:00" as a default if none are.
 *
 * The sources are checked in this order:
 * 1. [IDs.P2PAddressFromOS]
 * 2. [IDs.P2PAddressFromIpCmd]
 * 3. [IDs.P2PAddressFromNetInterface]
 * 4. [IDs.P2PAddressFromFileLoc]
 * */
internal suspend fun CoroutineScope.P2pMacAddressLookup(core: IMMECore): String {
    val ids = core.ids
    // List order sets the priority, so reordering these entries changes which source wins when
    // several have a value.
    val wifiP2PaddressProperties = listOf(
        ids.get(IDs.P2PAddressFromOS),
        ids.get(IDs.P2PAddressFromIpCmd),
        ids.get(IDs.P2PAddressFromNetInterface),
        ids.get(IDs.P2PAddressFromFileLoc)
    )
    return wifiP2PaddressProperties.firstOrNull {
        // Only cached values count here; a source with nothing cached is skipped, and when every
        // source is empty the all-zero address is returned.
        it.idFromCacheOrNull() != null
    }?.idFromCacheOrNull() ?: "00:00:00:00:00:00" //Will be just zero's
}
