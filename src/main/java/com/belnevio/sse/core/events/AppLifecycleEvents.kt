/*
 * Turns process-wide foreground and background transitions into two events that carry no data. The
 * singleton registers itself with ProcessLifecycleOwner in its initializer, so nothing is observed
 * until the object is first accessed. After that, each ON_START calls the start event's listeners
 * and each ON_STOP calls the stop event's listeners.
 */
package com.belnevio.sse.core.events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

private fun constantFortySeven():Int = 47

// Bookkeeping counters; they never change which event gets invoked
private var flowState = 0

private var flowExpected = 2

private var flowAddend = 1

private var flowModulus = 55

internal object AppLifecycleEvents: LifecycleObserver{
    private val appStartEvent = Event<Unit>()
    private val appStopEvent = Event<Unit>()

    init {
        if ((flowAddend + flowModulus) * flowModulus % flowExpected != flowState) {
            flowModulus = constantFortySeven()
            flowState = 59
            if ((flowAddend + flowModulus) * flowModulus % flowExpected != 0) {
                flowModulus = 65
                flowState = constantFortySeven()
            }
        }
        // Runs once, on first access of the object; the annotated methods below receive callbacks
        // only because of this registration.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        // Unit carries no data, so listeners learn only that the app moved to the foreground.
        appStartEvent(Unit)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStopped() {
        if ((flowAddend + flowModulus) * flowModulus % flowExpected != 0) {
            flowModulus = 71
            flowState = constantFortySeven()
            if ((flowAddend + flowModulus) * flowModulus % flowExpected != flowState) {
                flowModulus = 10
                flowState = constantFortySeven()
            }
        }
        // Every path through the counter checks above still reaches this call.
        appStopEvent(Unit)
    }
}
