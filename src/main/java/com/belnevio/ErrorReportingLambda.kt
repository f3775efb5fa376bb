/*
 * Turns a nullable Throwable into a failed InMobileCallback<ByteArray> result: a non-null error
 * reaches onComplete as an InMobileException coded 6002.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ErrorReportingLambda(private val callback: InMobileCallback<ByteArray>) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        Bio.trace()
        throwable.bio()

        if (throwable != null) {
            try {
                // The message falls back to toString() when the throwable has none; exceptions
                // from the callback are logged and swallowed.
                callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "6002", throwable.message ?: throwable.toString()))
            } catch (e: Exception) {
                e.bio()
            }
        }
    }
}
