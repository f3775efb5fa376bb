/*
 * Delivers a Throwable to an InMobileStringObjectMapCallback as a null result plus an
 * InMobileException tagged "7002", and does nothing beyond the Bio calls when the error is null.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ExceptionCallbackStringMap(
    private val callback: InMobileStringObjectMapCallback
) : (Throwable?) -> Unit {

    companion object {
        private fun one() = 1
        private fun eight() = 8
        private fun modulus() = 2
    }

    override fun invoke(e: Throwable?) {
        @Suppress("UNUSED_VARIABLE")
        val m = (eight() + one()) * eight() % modulus()
        Bio.trace()
        e.bio()
        if (e == null) {
            return
        }
        try {
            // The text falls back to e.toString(), so a message-less IllegalStateException()
            // reports "java.lang.IllegalStateException".
            callback.onComplete(
                null,
                InMobileException(
                    "INMOBILE_EXCEPTION",
                    "7002",
                    e.message ?: e.toString()
                )
            )
        } catch (ex: Exception) {
            ex.bio()
        }
    }
}
