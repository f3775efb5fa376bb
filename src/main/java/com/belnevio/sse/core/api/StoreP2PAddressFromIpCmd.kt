/*
 * Fetches the id registered under IDs.P2PAddressFromIpCmd from core.ids and hands it, together
 * with boxes, to impl.storeIdIfNeeded.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.CoroutineScope

internal class StoreP2PAddressFromIpCmd (
    private val impl: ApiCoreImpl,
    private val boxes: ColorBoxes,
    private val core: IMMECore
    )
{
    suspend operator fun invoke(scope: CoroutineScope) {

        // The lookup happens per invocation, so each call reads core.ids afresh.
        val id = core.ids.get(IDs.P2PAddressFromIpCmd)
        impl.storeIdIfNeeded(boxes, id)
    }

}
