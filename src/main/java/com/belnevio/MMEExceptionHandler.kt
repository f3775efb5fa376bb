/*
 * Turns a reported Throwable into an InMobileException with code 6007 and hands it to the wrapped
 * byte-array callback as the error, with a null result. A null throwable is only traced and
 * logged, and nothing reaches the callback.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class MMEExceptionHandler(private val callback: InMobileByteArrayCallback): (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        Bio.trace()
        throwable.bio()

        // Null means there is nothing to report, so the callback is not invoked.
        if (throwable == null)
            return

        // The detail text is the throwable's message, or its toString() when the message is null.
        try {
            callback.onComplete(
                null, InMobileException(
                    "INMOBILE_EXCEPTION", "6007",
                    throwable.message ?: throwable.toString()
                )
            )
        }catch (nme:PackageManager.NameNotFoundException){
            // A NameNotFoundException from the callback ends the call without logging; any other
            // exception is passed to bio().
            return
        }catch (e:Exception){
            e.bio()
            return
        }

    }

    companion object{
        private const val two = 2
        private const val fiftyEight = 58
        private const val one = 1
        private const val zero =0
    }

    fun getTwo(): Int {
        return two
    }

    fun getFiftyEight(): Int {
        return fiftyEight
    }

    fun getOne(): Int {
        return one
    }

    fun getZero(): Int {
        return zero
    }
}
