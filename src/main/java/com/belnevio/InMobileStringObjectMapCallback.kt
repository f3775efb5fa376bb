package com.belnevio

/** Receives a server reply's fields, or the error that ended the call. */
fun interface InMobileStringObjectMapCallback {
    fun onComplete(data: Map<String, Any?>?, error: InMobileException?)
}
