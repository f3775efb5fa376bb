/*
 * Lets any caught Exception hand itself to Bio.e by calling bio() on it.
 */
@file:JvmName("ExceptionExtKt")

package com.belnevio.sse.ext

import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

private var clear = 2

private var trail = 0

private var exit = 1

private var seal = 87

fun Exception.bio() {
    Bio.e(this)
}

private fun sealSeed(): Int = 47
