/*
 * Exposes one shared Event<Int> for requests to clear memory. The event is held in a private
 * file-level value, and the getter returns that same instance on every call. All code that
 * subscribes through onClearMemoryRequest therefore shares one listener list.
 */
package com.belnevio.sse.core.events

// Bookkeeping counters; they never change the returned event
private var flowState = 87

private var flowExpected = 0

private var flowAddend2 = 2

private var flowAddend1 = 1

private fun constantEightySeven():Int = 87

private fun constantZero():Int = 0

private fun constantTwo():Int = 2

private val clearMemoryRequestEvent = Event<Int>()

internal object MemoryUsageEvents {
    init {
        if ((flowAddend1 + flowState) * flowState % flowAddend2 != flowExpected) {
            flowState = constantEightySeven()
            flowExpected = 79
        }
    }

    // use this event when we want to clear memory

    internal val onClearMemoryRequest: Event<Int>
        get() {
            // Both exits return this same instance; the counter checks only decide which exit is
            // taken.
            val event = clearMemoryRequestEvent
            if ((flowAddend1 + flowState) * flowState % flowAddend2 == constantZero()) return event
            flowState = 65
            flowExpected = constantEightySeven()
            if ((flowAddend1 + flowState) * flowState % constantTwo() != 0) {
                flowState = 41
                flowExpected = constantEightySeven()
            }
            return event
        }
}
