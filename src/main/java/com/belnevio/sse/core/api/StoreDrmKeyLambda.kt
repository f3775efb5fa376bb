/*
 * Hashes the DRM id from the core's id registry to SHA-256 hex and stores it in the given boxes
 * under that id's storage key.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.toSha256Hex
import kotlinx.coroutines.CoroutineScope

internal class StoreDrmKeyLambda(
    private val core: IMMECore,
    private val boxes: ColorBoxes,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Failures in the lookup, the hashing or the storage never reach the caller.
        try {
            core.ids[IDs.Drm].let { drm ->
                core.storage.putString(boxes, drm.storageKey, drm.id().toSha256Hex())
            }
        } catch (e: Exception) {
            // errors while storing the DRM id hash are ignored
        }
    }
}
