package com.belnevio.sse.datastructures

import com.belnevio.sse.core.events.MemoryUsageEvents
import com.belnevio.sse.logging.Bio
import java.util.Timer
import java.util.TimerTask

class TimeoutAutoClearCache<T>(
        timeout: Long,
        cachedVal: T? = null
): TimeoutCache<T>(timeout, cachedVal) {
    private var timerTask: TimerTask? = null

    // Cancels the pending timer and drops the value when the app is asked to free memory
    private val clearMemFunc: (Int) -> Unit = { level -> clearMemRequest(this, level) }

    init {
        MemoryUsageEvents.onClearMemoryRequest += clearMemFunc
    }

    @Synchronized
    override fun getCachedValue(): T? {
        return super.getCachedValue()
    }

    @Synchronized
    override fun setCachedValue(value: T?) {
        timerTask?.cancel()
        // A new Timer thread is created on every set, and cancelling the previous task does not
        // stop that task's Timer.
        val timer = Timer()
        val task = object: TimerTask() {
            override fun run() {
                // Clearing through the synchronized setter schedules a new timer, so each expiry
                // starts another timer that sets null again.
                setCachedValue(null)
            }
        }
        timer.schedule(task, timeout)
        timerTask = task
        // The base setter runs last, so the stale time and the scheduled clear both start from
        // this call.
        super.setCachedValue(value)
    }


    companion object {
        private fun clearMemRequest(self: TimeoutAutoClearCache<*>, level: Int) {
            Bio.d("TimeoutAutoClearCache clearMemRequest level: $level")
            // Cancelling here only drops the pending task; the setter below still schedules a
            // fresh one.
            self.timerTask?.cancel()
            self.timerTask = null
            self.setCachedValue(null)
        }
    }


}
