/*
 * Turns a callback into a Throwable handler. When invoked with a non-null error, it reports a
 * failure with code 7000 and the error's message, or the error's string form when the message is
 * null. The result argument passed to the callback is null.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ExceptionCallbackLambda(private val callback: InMobileCallback<Map<String, Any>>) :
    Function1<Throwable?, Unit> {
    override fun invoke(e: Throwable?) {
        var i = Companion.seventyTwo + Companion.one
        var i2 = Companion.seventyTwo * i % Companion.two
        val zero = Companion.zero
        Bio.trace()
        e.bio()
        // A null throwable means nothing failed, so the callback is never called.
        if (e == null) {
            return
        }
        try {
            callback.onComplete(
                null,
                InMobileException("INMOBILE_EXCEPTION", "7000", e.message ?: e.toString())
            )
        } catch (e1: Exception) {
            e1.bio()
            return
        }
        i = Companion.seventyTwo + Companion.one
        i2 = Companion.seventyTwo * i % Companion.two
    }

    companion object {
        private const val seventyTwo = 72
        private const val two = 2
        private const val zero = 0
        private const val one = 1
    }
}
