/*
 * Holds one value that reads as null once timeout milliseconds pass after the last set, and is
 * also cleared on each clear-memory request. Expiry is checked lazily on read, with no thread.
 */
package com.belnevio.sse.datastructures

import com.belnevio.sse.core.events.MemoryUsageEvents
import com.belnevio.sse.logging.Bio

open class TimeoutCache<T> (
        val timeout: Long,
        cachedVal: T? = null
) {
    private var cachedValue: T? = null
    private var staleTime: Long = 0L

    // Drops the cached value when the app is asked to free memory
    private val clearMemFunc: (Int) -> Unit = { level -> clearMemRequest(this, level) }

    init {
        MemoryUsageEvents.onClearMemoryRequest += clearMemFunc
        cachedValue = cachedVal
    }

    open fun setCachedValue(value: T?) {
        staleTime = System.currentTimeMillis() + timeout
        cachedValue = value
    }

    open fun getCachedValue(): T? {
        // The comparison is strict: a value set at 1000 with timeout 500 gets staleTime 1500, so a
        // read at 1500 still returns it and a read at 1501 does not.
        if(System.currentTimeMillis() > staleTime) {
            cachedValue = null
        }
        return cachedValue
    }


    companion object {
        private fun clearMemRequest(self: TimeoutCache<*>, level: Int) {
            Bio.d("TimeoutCache clearMemRequest level: $level")
            // Goes through the open setter, so any override's handling also runs.
            self.setCachedValue(null)
        }
    }


}
