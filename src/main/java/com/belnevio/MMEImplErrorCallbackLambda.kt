/*
 * Logs a throwable, then passes it to a byte-array callback as an InMobileException with code
 * 6001; a null throwable is logged but never reaches the callback.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class MMEImplErrorCallbackLambda(private val callback: InMobileCallback<ByteArray>) : Function1<Throwable?, Unit> {

    override fun invoke(throwable: Throwable?){
        Bio.trace()

        throwable.bio()
        if (throwable == null) {
            return
        }
        try {
            callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "6001", throwable.message ?: throwable.toString()))
        } catch (e: Exception) {
            e.bio()
        }
    }
}
