/*
 * Reports a throwable to the wrapped callback as a failure: a null result plus an
 * InMobileException with code 6004 and the throwable's message, or its string form if it has no
 * message.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ErrorCallbackLambda(
    private val callback: InMobileCallback<ByteArray>
) : (Throwable?) -> Unit {

    override fun invoke(ex: Throwable?) {
        Bio.trace()
        ex.bio()

        // A null throwable is only traced, and the callback is not called.
        if (ex != null) {
            // A failure inside the callback is only logged
            try {
                callback.onComplete(
                    null,
                    InMobileException("INMOBILE_EXCEPTION", "6004", ex.message ?: ex.toString())
                )
            } catch (e: Exception) {
                e.bio()
            }
        }
    }
}
