/*
 * Sends a throwable to a byte-array callback as a null result plus an InMobileException coded
 * 4013. The value goes to bio first, even when it is null, and a null value sends no completion.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ExceptionCallbackHandler(
    private val callback: InMobileCallback<ByteArray>,
) : (Throwable?) -> Unit {

    override fun invoke(value: Throwable?) {
        Bio.trace()
        value.bio()
        value?.let { throwable ->
            try {
                callback.onComplete(
                    null,
                    InMobileException(
                        "INMOBILE_EXCEPTION",
                        "4013",
                        throwable.message ?: throwable.toString(),
                    ),
                )
            } catch (e: Exception) {
                // Exceptions raised inside onComplete are handed to bio instead of leaving invoke.
                e.bio()
            }
        }
    }

    companion object {
        fun fortyEight(): Int = 48

        fun two(): Int = 2

        fun zero(): Int = 0

        fun one(): Int = 1
    }
}
