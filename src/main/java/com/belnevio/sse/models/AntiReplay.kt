/*
 * Immutable pair of a message id and a Long timestamp; data-class equality compares both fields.
 */
package com.belnevio.sse.models

data class AntiReplay(
    val messageId: String,
    val messageTs: Long
)
