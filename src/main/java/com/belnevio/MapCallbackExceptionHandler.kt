/*
 * Traces and logs a throwable, then reports a non-null one to a map callback as an
 * InMobileException coded 3001 with a null result.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class MapCallbackExceptionHandler(
    private val callback: InMobileCallback<Map<String, Any>>,
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        Bio.trace()
        e.bio()
        if (e != null) {
            try {
                // The message falls back to toString() when the throwable has none.
                callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "3001", e.message ?: e.toString()))
            } catch (ex: Exception) {
                ex.bio()
            }
        }
    }
}
