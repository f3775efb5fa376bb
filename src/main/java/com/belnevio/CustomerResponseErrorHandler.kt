package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

/** Reports a failure of the customer response payload to its callback with code 4006. */
internal class CustomerResponseErrorHandler(private val callback: InMobileCallback<ByteArray>) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        Bio.trace()
        error.bio()
        error?.let {
            bio { callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "4006", it.message ?: it.toString())) }
        }
    }
}
