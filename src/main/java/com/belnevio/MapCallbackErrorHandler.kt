/*
 * Reports a failure to a map callback as an InMobileException coded 7001, with a null result.
 */
package com.belnevio

import com.belnevio.sse.ext.bio

internal class MapCallbackErrorHandler(
    private val callback: InMobileCallback<Map<String, Any>>,
) : Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        e.bio()
        if (e != null) {
            try {
                callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "7001", e.message ?: e.toString()))
            } catch (ex: Exception) {
                // Exceptions thrown by the callback are logged, not rethrown.
                ex.bio()
            }
        }
    }
}
