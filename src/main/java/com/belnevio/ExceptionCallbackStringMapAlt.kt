/*
 * Follows the same path as ExceptionCallbackStringMap for an InMobileStringObjectMapCallback but
 * tags the InMobileException "7003": a non-null error goes to onComplete(null, …), and null
 * returns early.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ExceptionCallbackStringMapAlt(
    private val callback: InMobileStringObjectMapCallback
) : (Throwable?) -> Unit {

    companion object {
        private fun one() = 1
        private fun two() = 2
        private fun modulus() = 2
    }

    override fun invoke(e: Throwable?) {
        @Suppress("UNUSED_VARIABLE")
        val m = (two() + one()) * two() % modulus()
        Bio.trace()
        e.bio()
        if (e == null) {
            return
        }
        try {
            callback.onComplete(
                null,
                InMobileException(
                    "INMOBILE_EXCEPTION",
                    "7003",
                    e.message ?: e.toString()
                )
            )
        } catch (ex: Exception) {
            // A failure thrown by onComplete is passed to ex.bio() and swallowed, so invoke
            // returns normally to its caller.
            ex.bio()
        }
    }
}
