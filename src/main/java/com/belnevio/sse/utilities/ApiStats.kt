package com.belnevio.sse.utilities

import com.belnevio.sse.models.NameValuePair
import java.util.concurrent.ConcurrentHashMap

/** Counts the SDK API calls; the counts go out with each payload's metadata. */
internal object ApiStats {
    private val counts = ConcurrentHashMap<String, Int>()
    private val labels = ConcurrentHashMap<String, String>()

    fun store(key: String, label: String) {
        labels[key] = label
        counts.merge(key, 1, Int::plus)
    }

    fun getStoredApiStats(): List<NameValuePair> =
        counts.map { (key, count) -> NameValuePair(labels[key] ?: key, count.toString()) }
}
