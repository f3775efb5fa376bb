package com.belnevio

/** Receives whether a wrapper call succeeded, the server's reply fields and the error, if any. */
fun interface MMEWrapperCallback {
    fun onComplete(success: Boolean, result: Map<String, Any>?, e: InMobileException?)
}
