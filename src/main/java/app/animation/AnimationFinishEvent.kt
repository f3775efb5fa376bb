/*
 * Reports to JavaScript, as topAnimationFinish, that an animation ended, with a flag telling
 * whether it was cancelled rather than completed.
 */
package app.animation

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class AnimationFinishEvent(surfaceId: Int, viewId: Int, private val isCancelled: Boolean) :
    Event<AnimationFinishEvent>(surfaceId, viewId) {
    override fun getEventData(): WritableMap {
        val data = Arguments.createMap()
        data.putBoolean("isCancelled", isCancelled)

        return data
    }

    override fun getEventName(): String {
        return "topAnimationFinish"
    }

    /**
     * A fixed key gives every finish event of one view the same coalescing key.
     */
    override fun getCoalescingKey(): Short {
        return 0
    }
}
