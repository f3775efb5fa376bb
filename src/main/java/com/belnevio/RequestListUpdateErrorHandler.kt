package com.belnevio

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

/** Reports a failure of the list update to its callback with code 7005. */
internal class RequestListUpdateErrorHandler(private val callback: InMobileStringObjectMapCallback) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        Bio.trace()
        e.bio()
        e?.let {
            bio { callback.onComplete(null, InMobileException("INMOBILE_EXCEPTION", "7005", it.message ?: it.toString())) }
        }
    }
}
