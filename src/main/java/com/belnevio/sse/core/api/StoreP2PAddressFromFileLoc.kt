/*
 * Looks up the id registered under IDs.P2PAddressFromFileLoc in core.ids and passes it, with the
 * injected boxes, to impl.storeIdIfNeeded.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.CoroutineScope

internal class StoreP2PAddressFromFileLoc(
    private val impl: ApiCoreImpl,
    private val boxes: ColorBoxes,
    private val core: IMMECore
    )
{
    suspend operator fun invoke(scope: CoroutineScope) {

        // The id is fetched again on every call; this class keeps no copy.
        val id = core.ids.get(IDs.P2PAddressFromFileLoc)
        impl.storeIdIfNeeded(boxes, id)
    }

}
