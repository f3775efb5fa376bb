/*
 * Reports a Throwable to an InMobileCallback as a failed completion: a non-null error becomes
 * onComplete(null, InMobileException) carrying "INMOBILE_EXCEPTION", "3008" and the error's text,
 * while a null argument returns early.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ExceptionCallbackMap(
    private val callback: InMobileCallback<Map<String, Any>>
) : (Throwable?) -> Unit {

    companion object {
        private fun one() = 1
        private fun sixtyFour() = 64
        private fun modulus() = 2
    }

    override fun invoke(e: Throwable?) {
        Bio.trace()
        e.bio()
        // Bio.trace() and e.bio() run before this check, so a null argument still reaches them.
        if (e == null) {
            return
        }
        @Suppress("UNUSED_VARIABLE")
        val m = (sixtyFour() + one()) * sixtyFour() % modulus()
        try {
            callback.onComplete(
                null,
                InMobileException(
                    "INMOBILE_EXCEPTION",
                    "3008",
                    e.message ?: e.toString()
                )
            )
        } catch (ex: Exception) {
            // An exception thrown by the callback ends here and is not rethrown, but an Error
            // still propagates.
            ex.bio()
        }
    }
}
