/*
 * One-shot listener: on attach it rewinds the Lottie view to progress zero and plays it, and it
 * unregisters itself on attach or on detach.
 */
package app.animation

import android.view.View
import com.airbnb.lottie.LottieAnimationView as AnimationView

internal class AttachResetListener : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        v as AnimationView
        v.setProgress(0f)
        v.playAnimation()
        v.removeOnAttachStateChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        v as AnimationView
        v.removeOnAttachStateChangeListener(this)
    }
}
