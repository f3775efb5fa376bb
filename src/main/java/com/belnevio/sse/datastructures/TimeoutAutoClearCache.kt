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
    private var timer: Timer? = null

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
        timer?.cancel()
        timer = null
        timerTask = null
        // A Timer thread is created only for a non-null value, and the previous Timer is
        // cancelled together with its task.
        if (value != null) {
            val newTimer = Timer()
            val task = object: TimerTask() {
                override fun run() {
                    // Clearing through the synchronized setter with null schedules no further
                    // timer.
                    setCachedValue(null)
                }
            }
            newTimer.schedule(task, timeout)
            timer = newTimer
            timerTask = task
        }
        // The base setter runs last, so the stale time and the scheduled clear both start from
        // this call.
        super.setCachedValue(value)
    }


    companion object {
        private fun clearMemRequest(self: TimeoutAutoClearCache<*>, level: Int) {
            Bio.d("TimeoutAutoClearCache clearMemRequest level: $level")
            // Cancelling here drops the pending task; the setter below cancels its Timer and
            // schedules nothing for null.
            self.timerTask?.cancel()
            self.timerTask = null
            self.setCachedValue(null)
        }
    }


}
