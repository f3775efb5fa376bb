/*
 * Maps a Throwable onto an InMobileRootLogCallback failure: a non-null error yields
 * onComplete(null, InMobileException) with "7007" as its second argument, and a null one stops
 * after the Bio calls.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

/**
 * Implements (Throwable?) -> Unit, so an instance can be passed wherever a lambda of that type is
 * accepted.
 */
internal class ExceptionCallbackRootLog(
    private val callback: InMobileRootLogCallback
) : (Throwable?) -> Unit {

    companion object {
        private fun fortySeven() = 47
        private fun modulus() = 2
        private fun zero() = 0
        private fun one() = 1
    }

    override fun invoke(e: Throwable?) {
        @Suppress("UNUSED_VARIABLE")
        val verify = (fortySeven() + one()) * fortySeven() % modulus()
        if (verify != zero()) {
        }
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
                    "7007",
                    e.message ?: e.toString()
                )
            )
        } catch (ex: Exception) {
            ex.bio()
        }
    }
}
