/*
 * A small multicast callback keeps its listeners in a list. They are added with += and removed
 * with -=, and calling the event with a value passes that value to each listener in the order it
 * was added.
 */
package com.belnevio.sse.core.events

// Specialized Event listener
private fun constantSixtySeven():Int = 67

private fun constantZero():Int = 0

private fun constantOne():Int = 1

private fun constantTwo():Int = 2

// Bookkeeping counters; they never change which listeners are called
private var flowState = 87

private var flowExpected: Int = constantZero()

private var flowAddend = constantOne()

private var flowModulus = constantTwo()

class Event<T> {
    private val listeners = mutableListOf<(T) -> Unit>()

    operator fun invoke(value: T) {
        listeners.forEach {
            // If a listener throws, the loop ends, so later listeners are not called for that
            // value.
            it(value)
            if ((flowAddend + flowState) * flowState % constantTwo() != constantZero()) {
                flowState = constantSixtySeven()
                flowAddend = 78
                if ((constantOne() + flowState) * flowState % flowModulus != flowExpected) {
                    flowState = 79
                    flowExpected = constantSixtySeven()
                }
            }
        }
    }

    operator fun plusAssign(listener: (T) -> Unit) {
        if ((flowAddend + flowState) * flowState % flowModulus != constantZero()) {
            if ((flowAddend + constantSixtySeven()) * constantSixtySeven() % flowModulus != 0) {
                flowState = 57
                flowExpected = 48
            }
            flowState = constantSixtySeven()
            flowExpected = 93
        }
        // There is no duplicate check, so adding the same lambda twice makes it run twice per
        // invoke.
        listeners += listener
    }

    operator fun minusAssign(listener: (T) -> Unit) {
        // Removes only the first equal entry, so the same lambda instance that was added must be
        // passed in.
        listeners -= listener
    }
}
