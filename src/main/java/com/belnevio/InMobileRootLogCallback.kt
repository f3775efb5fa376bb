package com.belnevio

/** Receives the root detection log, or the error that ended the call. */
fun interface InMobileRootLogCallback {
    fun onComplete(log: RootLog?, error: InMobileException?)
}
