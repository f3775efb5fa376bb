package com.belnevio.sse.core.events

import android.content.Context

/**
 * App-scoped lifecycle signals. Currently only `onAppContextSet`.
 */
object SdkLifecycleEvents {

    /** Fires when the app context is set. */
    val onAppContextSet = Event<Context>()
}
