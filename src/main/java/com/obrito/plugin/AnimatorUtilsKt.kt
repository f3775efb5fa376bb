/*
 * Helpers that build a paired X/Y scale animation and strip listeners from an animator set and its
 * direct children.
 */
package com.obrito.plugin

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

// Clear all the listeners of the set and of its child animations.
fun clearListeners(set: AnimatorSet) {
    set.removeAllListeners()
    // Only the immediate children are cleared, so listeners on sets nested deeper stay attached.
    for (childSet in set.childAnimations) {
        childSet.removeAllListeners()
    }
}

fun createScaleSet(view: View, targetScale: Float, duration: Long): AnimatorSet {
    val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, targetScale)
        .setDuration(duration)
    val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, targetScale)
        .setDuration(duration)
    val set = AnimatorSet()
    set.playTogether(scaleX, scaleY)
    return set
}
