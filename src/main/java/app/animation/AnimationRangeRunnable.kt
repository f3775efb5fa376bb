/*
 * Applies an optional frame range to a Lottie view, setting the speed sign to match its direction,
 * then replays from progress zero now or once the view is attached.
 */
package app.animation

import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView as AnimationView

class AnimationRangeRunnable(private val from: Int, private val to: Int, private val view: AnimationView) : Runnable {

    override fun run() {
        // A -1 bound skips the range change, but the replay still happens.
        if (from != -1 && to != -1) {
            if (from > to) { // plays backward
                // Example: from 30 and to 10 set frames 10 to 30 with a negative speed, so
                // playback runs from 30 down to 10.
                view.setMinAndMaxFrame(to, from)
                if (view.getSpeed() > 0) {
                    view.speed = -view.speed
                }
            } else { // plays forward
                view.setMinAndMaxFrame(from, to)
                if (view.getSpeed() < 0) {
                    view.speed = -view.speed
                }
            }
        }

        if (ViewCompat.isAttachedToWindow(view)) {
            view.setProgress(0f)
            view.playAnimation()
        } else {
            //Reset when the view gets attached to a window again if not currently attached
            view.addOnAttachStateChangeListener(AttachResetListener())
        }
    }
}
