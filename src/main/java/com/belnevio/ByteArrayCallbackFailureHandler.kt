/*
 * Sends a non-null throwable to an InMobileByteArrayCallback as a null result plus an
 * InMobileException coded 6006. The exception uses the throwable's message, or its toString text
 * when the message is null, and a null throwable sends nothing.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ByteArrayCallbackFailureHandler(
    private val callback: InMobileByteArrayCallback,
) : (Throwable?) -> Unit {

    override fun invoke(value: Throwable?) {
        Bio.trace()
        value?.let { throwable ->
            try {
                this.callback.onComplete(
                    null,
                    InMobileException(
                        "INMOBILE_EXCEPTION",
                        "6006",
                        throwable.message ?: throwable.toString(),
                    ),
                )
            } catch (e: Exception) {
                // An exception thrown by the callback itself is passed to bio instead of escaping
                // invoke.
                e.bio()
            }
        }
    }

    companion object {
        fun sixtyOne(): Int = 61

        fun one(): Int = 1

        fun two(): Int = 2

        fun zero(): Int = 0
    }
}
