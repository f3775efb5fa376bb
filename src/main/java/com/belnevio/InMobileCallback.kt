package com.belnevio

/** Receives the outcome of an SDK call: its data, or the error that ended it. */
fun interface InMobileCallback<T> {
    fun onComplete(data: T?, error: InMobileException?)
}
