/*
 * Turns a Throwable into a failed map callback. A non-null error is wrapped as an
 * InMobileException with code 6009 and passed along with a null result. A null error is only
 * traced and logged.
 */
package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class ErrorCallbackLambda2(
    private val mapCallback: InMobileCallback<Map<String, Any>>
) : Function1<Throwable?, Unit> {
    override fun invoke(error: Throwable?) {
        Bio.trace()
        error.bio()
        if (error != null) {
            try {
                mapCallback.onComplete(
                    null,
                    InMobileException(
                        "INMOBILE_EXCEPTION",
                        "6009",
                        error.message ?: error.toString()
                    )
                )
            } catch (e: Exception) {
                e.bio()
            }
        }
    }
}
