package com.belnevio.sse.core.payload

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.models.IApplicationObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

/**
 * Suspend block that starts the app object generation asynchronously on the given scope
 * and stores the resulting deferred value in [resultRef].
 */
internal class LaunchAppObjectLambda(
    private val owner: OpaqueObjectImpl,
    private val resultRef: Ref.ObjectRef<Deferred<InMobileResult<IApplicationObject>>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Only starts the work: the caller must await resultRef.element after this returns, and
        // the element is unset until invoke has run.
        resultRef.element = scope.async {
            AsyncBlock(owner)(this)
        }
    }
}
