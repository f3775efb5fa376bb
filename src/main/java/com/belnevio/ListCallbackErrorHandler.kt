/*
 * Reports a failure to a list callback as an InMobileException coded 3008, with no result.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ListCallbackErrorHandler(
    private val callback: InMobileCallback<List<InAuthenticateMessage>>,
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        Bio.trace()
        e.bio()
        // A null throwable is only logged, and the callback is not invoked.
        if (e != null) {
            try {
                callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "3008", e.message ?: e.toString()))
            } catch (ex: Exception) {
                ex.bio()
            }
        }
    }
}
