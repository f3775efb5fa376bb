/*
 * Suspend callable that hands app object generation to its owner, returning the owner's
 * InMobileResult unchanged; it holds no state of its own.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.models.IApplicationObject
import kotlinx.coroutines.CoroutineScope

internal class AsyncBlock(
    private val owner: OpaqueObjectImpl
) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<IApplicationObject> {
        return owner.generateAndroidMessageDigestAppObj()
    }
}
