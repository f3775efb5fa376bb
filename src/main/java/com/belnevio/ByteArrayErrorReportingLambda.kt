/*
 * Turns a nullable Throwable into a failed InMobileByteArrayCallback result: a non-null error
 * reaches onComplete as an InMobileException coded 6010.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ByteArrayErrorReportingLambda(private val callback: InMobileByteArrayCallback) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?) {
        Bio.trace()
        throwable.bio()

        // On null nothing is reported and the callback is never called; if the callback itself
        // throws, the exception is logged and swallowed.
        if (throwable != null) {
            try {
                callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "6010", throwable.message ?: throwable.toString()))
            } catch (e: Exception) {
                e.bio()
            }
        }
    }
}
