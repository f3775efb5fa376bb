/*
 * Signals JavaScript, as topAnimationLoadedEvent, that a view's animation has loaded, and sends an
 * empty map as the payload.
 */
package app.animation

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class AnimationLoadedEvent(surfaceId: Int, viewId: Int) :
    Event<AnimationLoadedEvent>(surfaceId, viewId) {
    override fun getEventData(): WritableMap? {
        return Arguments.createMap()
    }

    override fun getEventName(): String {
        return "topAnimationLoadedEvent"
    }
}
