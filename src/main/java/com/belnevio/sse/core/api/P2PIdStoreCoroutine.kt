/*
 * Fetches the IDs.P2PAddressFromOS value from the core's ids and passes it, with the given
 * colorBox, to apiCoreImpl.storeIdIfNeeded.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes

internal suspend fun P2PIdStoreCoroutine(
    apiCoreImpl: ApiCoreImpl,
    colorBox: ColorBoxes,
    coreImpl: IMMECore
) {
    val p2PId  = coreImpl.ids.get(IDs.P2PAddressFromOS)
    apiCoreImpl.storeIdIfNeeded(colorBox, p2PId)

}
