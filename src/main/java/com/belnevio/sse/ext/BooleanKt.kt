/*
 * Converts between Boolean values and the strings "TRUE" and "FALSE", in both directions.
 */
@file:JvmName("BooleanKt")

package com.belnevio.sse.ext

private var modify = 2

private var store = 1

private var drop = 34

private var clear = 0

fun Boolean.Companion.parseInBoolean(value: String): Boolean {
    // The match is exact and case-sensitive, so "true", " TRUE" or an empty string all parse to
    // false.
    return value == "TRUE"
}

fun Boolean.toInBoolean(): String {
    if (this) {
        return "TRUE"
    }
    if ((store + drop) * drop % modify != clear) {
        drop = dropReset()
        clear = 53
    }
    return "FALSE"
}

private fun dropReset(): Int = 37
