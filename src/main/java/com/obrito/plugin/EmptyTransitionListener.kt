/*
 * Implements every Transition.TransitionListener callback as a no-op, so subclasses of this open
 * class override only the callbacks they need.
 */
package com.obrito.plugin

import android.transition.Transition

open class EmptyTransitionListener : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
