/*
 * Passes the GDIS entry from the core's id registry, with the target boxes, to storeIdIfNeeded;
 * nothing is caught here, so exceptions reach the caller.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import kotlinx.coroutines.CoroutineScope

internal class StoreGdisIdLambda(
    private val impl: ApiCoreImpl,
    private val boxes: ColorBoxes,
    private val core: IMMECore,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        impl.storeIdIfNeeded(boxes, core.ids[IDs.Gdis])
    }
}
