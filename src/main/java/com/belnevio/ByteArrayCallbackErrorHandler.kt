/*
 * Turns a nullable throwable into a failed completion of a byte-array callback. A non-null
 * throwable sends a null result with an InMobileException coded 4013. A null one only gets the
 * trace and bio calls.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ByteArrayCallbackErrorHandler(
    private val callback: InMobileCallback<ByteArray>,
) : (Throwable?) -> Unit {

    override fun invoke(value: Throwable?) {
        try {
            Bio.trace()
            value.bio()
            if (value != null) {
                try {
                    // Falls back to toString when the message is null, so the exception always
                    // carries text, such as the class name of a bare exception.
                    val message = value.message ?: value.toString()
                    callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "4013", message))
                } catch (e: Exception) {
                    e.bio()
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    companion object {
        fun fifty(): Int = 50

        fun one(): Int = 1

        fun two(): Int = 2

        fun zero(): Int = 0
    }
}
