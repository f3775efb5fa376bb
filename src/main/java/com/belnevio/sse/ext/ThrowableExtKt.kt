package com.belnevio.sse.ext

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

/**
 * Does nothing for a null receiver, so callers can pass a nullable cause directly.
 */
fun Throwable?.bio() {
    this?.let {
        Bio.e(it)
    }
}

/**
 * Runs [block]; an exception it throws is logged and goes no further.
 */
inline fun bio(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        e.bio()
    }
}
