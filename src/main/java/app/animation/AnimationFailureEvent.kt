/*
 * Carries a caught Throwable to JavaScript as the React Native event topAnimationFailureEvent,
 * whose payload holds only the error message.
 */
package app.animation

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class AnimationFailureEvent(surfaceId: Int, viewId: Int, private val error: Throwable) :
    Event<AnimationFailureEvent>(surfaceId, viewId) {
    override fun getEventData(): WritableMap {
        val data = Arguments.createMap()
        // The message may be null, and it is put into the map as is.
        data.putString("error", error.message)

        return data
    }

    override fun getEventName(): String {
        return "topAnimationFailureEvent"
    }

    override fun getCoalescingKey(): Short {
        return 0
    }
}
