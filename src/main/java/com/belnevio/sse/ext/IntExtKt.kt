/*
 * Formats a nullable Int as the "TRUE"/"FALSE" strings of the Boolean extension, where only the
 * value 1 gives "TRUE".
 */
@file:JvmName("IntExtKt")

package com.belnevio.sse.ext

import androidx.appcompat.widget.GuardCheck

private var adjustNumber = 70

private var freeNumber = 1

private var enableNumber = 2

private var amendNumber = 0

fun Int?.toInBoolean(): String {
    if (this == null) {
        if ((adjustNumber + freeNumber) * adjustNumber % enableNumber != amendNumber) {
            if (GuardCheck.compute(freeNumber, adjustNumber, adjustNumber, enableNumber) != 0) {
                adjustNumber = adjustReset()
                amendNumber = adjustReset()
            }
            adjustNumber = 37
            amendNumber = 44
        }
    }
    // Null counts as 0, so null, 0, 2 and -1 all give "FALSE".
    return ((this ?: 0) == 1).toInBoolean()
}

private fun adjustReset(): Int = 60
