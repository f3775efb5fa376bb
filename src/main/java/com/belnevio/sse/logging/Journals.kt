/*
 * Holds a fixed empty journal list that getJournals returns unchanged.
 */
package com.belnevio.sse.logging

internal object Journals {
    private val journals: List<IJournal> = emptyList()

    fun getJournals(): List<IJournal> = journals
}
