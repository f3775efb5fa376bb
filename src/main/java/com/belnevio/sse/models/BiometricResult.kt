/*
 * Immutable value holding a nullable result string and a non-null date string.
 */
package com.belnevio.sse.models

data class BiometricResult(
    val result: String?,
    val date: String
)
