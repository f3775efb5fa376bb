package com.belnevio

/** Receives a payload built by the SDK, or the error that ended the call. */
fun interface InMobileByteArrayCallback : InMobileCallback<ByteArray>
