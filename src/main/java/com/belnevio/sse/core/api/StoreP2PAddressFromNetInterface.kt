/*
 * Reads the id for IDs.P2PAddressFromNetInterface from core.ids and passes it, with the injected
 * boxes, to impl.storeIdIfNeeded.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.CoroutineScope

internal class StoreP2PAddressFromNetInterface(
    private val impl: ApiCoreImpl,
    private val boxes: ColorBoxes,
    private val core: IMMECore
)
{
    suspend operator fun invoke(scope: CoroutineScope) {
        // No id is held between calls; core.ids is consulted anew each time.
        val id = core.ids.get(IDs.P2PAddressFromNetInterface)
        impl.storeIdIfNeeded(boxes, id)
    }

}
