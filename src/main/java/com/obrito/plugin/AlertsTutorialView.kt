/*
 * Runs a looping tutorial animation in which a notification and a bell slide and fade in, the
 * phone icon fades out, and then the bell grows, shrinks and swings. onTick chains three animator
 * sets into animatorSet and starts it. When that set ends, hideRunnable is posted, and
 * restartAnimation calls onFinish to cancel everything and re-inflate the layout, then calls
 * onTick(1000) again. The phone's background layer takes the primary colour once onConfigLoaded
 * supplies a ConfigManager, and it is tinted again after every re-inflation.
 */
package com.obrito.plugin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

class AlertsTutorialView(context: Context): ConstraintLayout(context), TimerCallback, ConfigManager.ConfigListener {
    lateinit var phoneIcon: ImageView
    lateinit var notificationIcon: ImageView
    lateinit var bellIcon: ImageView
    lateinit var animatorSet: AnimatorSet
    var sdkSession: ConfigManager? = null

    init {
        initViews()
    }

    // Stops and restarts the animation loop
    private val hideRunnable = Runnable { restartAnimation(this) }

    // Initialize views and apply tint
    fun initViews() {
        // onFinish removes all children and calls this again, so each cycle starts with fresh
        // icons, with the bell and notification back at alpha 0 and a new empty AnimatorSet.
        LayoutInflater.from(this.context).inflate(R.layout.sypi_alerts_tutorial_anim1, this, true)
        phoneIcon = findViewById(R.id.ivPhone)
        notificationIcon = findViewById(R.id.ivNotification)
        bellIcon = findViewById(R.id.ivBell)

        bellIcon.alpha = 0f
        notificationIcon.alpha = 0f
        animatorSet = AnimatorSet()

        applyTint()
    }

    // Apply tint to phone icon
    fun applyTint() {
        // Does nothing while sdkSession is null, as it is during construction.
        sdkSession?.let {
            val primaryColor = it.styles.primaryColor
            val layers: LayerDrawable = phoneIcon.drawable as LayerDrawable
            layers.findDrawableByLayerId(R.id.background).setTint(primaryColor)
        }
    }

    override fun onConfigLoaded(ss: ConfigManager) {
        this.sdkSession = ss
        applyTint()
    }

    override fun onTick(millisUntilFinished: Long) {
        animatorSet.playSequentially(
            getNotificationAppearSet(),
            getPhoneFadeOutSet(),
            getBellRingSet()
        )
        // The whole run waits millisUntilFinished ms, for example 1000 ms when restartAnimation
        // calls this; each call also adds another end listener, so the set must be replaced by
        // onFinish before the next call.
        animatorSet.startDelay = millisUntilFinished

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                MainThread.postDelayed(hideRunnable, 1500)
            }
        })
        animatorSet.start()
    }

    override fun onFinish() {
        // AnimatorSet.cancel calls onAnimationEnd on listeners still attached, which would post
        // hideRunnable again, so the runnable and the listeners are dropped before cancelling.
        MainThread.removeCallbacks(hideRunnable) // Stop the hide runnable
        clearListeners(animatorSet)
        animatorSet.cancel()
        removeAllViews()
        initViews()
    }

    // Create notification appear animation set
    private fun getNotificationAppearSet(): AnimatorSet {
        val swipeOutNotification = createSlideOutAnimator(300, notificationIcon) // Slide out

        val bellSlideOut = createSlideOutAnimator(300, bellIcon) // Slide out
        val swipeInNotification = createSlideInAnimator(300, notificationIcon) // Slide in
        val bellSlideIn = createSlideInAnimator(300, bellIcon) // Slide in
        val fadeInNotification = createFadeInAnimator(300, notificationIcon)
        val fadeInBell = createFadeInAnimator(300, bellIcon)

        // Each icon slides down 15 dp in 150 ms (300 / 2) and back to 0 in another 150 ms, while
        // fading from 0 to 1 over the full 300 ms.
        return AnimatorSet().apply {
            playTogether(swipeOutNotification, fadeInNotification, bellSlideOut, fadeInBell)
            play(swipeInNotification).after(swipeOutNotification)
            play(bellSlideIn).after(bellSlideOut)
        }
    }

    // Create phone fade-out animation set
    private fun getPhoneFadeOutSet(): AnimatorSet {
        val duration: Long = 250
        val phoneFadeOut = ObjectAnimator.ofFloat(phoneIcon, View.ALPHA, 1f, 0f).setDuration(duration)
        val phoneShrink = createScaleSet(phoneIcon, 0.7f, duration) // Shrinks the phone icon
        return AnimatorSet().apply {
            // Waits 500 ms after the notification set, then fades the phone from 1 to 0 over 250
            // ms.
            startDelay = 500
            playTogether(phoneFadeOut, phoneShrink)
        }
    }

    // Create bell ring animation set
    private fun getBellRingSet(): AnimatorSet {
        val ringRecoverDuration: Long = 1000 / 8
        val expandDuration: Long = 1000 / 2
        val ringRecover = ObjectAnimator.ofFloat(bellIcon, View.ROTATION, 0f).setDuration(ringRecoverDuration)
        val bellExpand = createScaleSet(bellIcon, 1.7f, expandDuration)
        val bellShrink = createScaleSet(bellIcon, 1f, expandDuration)

        // Ring the bell
        return AnimatorSet().apply {
            startDelay = 500
            // The two playSequentially calls form unlinked chains, so both start after the 500 ms
            // delay: 500 ms growing to 1.7 plus 500 ms back to 1, alongside seven 125 ms swings
            // and a 125 ms return to 0 degrees, which together also take 1000 ms.
            playSequentially(bellExpand, bellShrink)
            playSequentially(
                createBellSwingRight(this@AlertsTutorialView, 1000),
                createBellSwingLeft(this@AlertsTutorialView, 1000),
                createBellSwingRight(this@AlertsTutorialView, 1000),
                createBellSwingLeft(this@AlertsTutorialView, 1000),
                createBellSwingRight(this@AlertsTutorialView, 1000),
                createBellSwingLeft(this@AlertsTutorialView, 1000),
                createBellSwingRight(this@AlertsTutorialView, 1000),
                ringRecover
            )
        }
    }

    companion object {
        // Create slide-out animator
        fun createSlideOutAnimator(duration: Long, view: ImageView): ObjectAnimator {
            // A 300 ms input gives 150 ms; only an end value is given, so the slide starts from
            // the current translation.
            return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, ViewUtils.dpToPx(15f)).setDuration(duration / 2)
        }

        // Create slide-in animator
        fun createSlideInAnimator(duration: Long, view: ImageView): ObjectAnimator {
            return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f).setDuration(duration / 2)
        }

        // Create fade-in animator
        fun createFadeInAnimator(duration: Long, view: ImageView): ObjectAnimator {
            return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(duration)
        }

        // Swing the bell to the right
        fun createBellSwingRight(view: AlertsTutorialView, duration: Long): ObjectAnimator {
            // Rotates to +30 degrees from the current angle in duration / 8, which is 125 ms for
            // 1000.
            return ObjectAnimator.ofFloat(view.bellIcon, View.ROTATION, 30f).setDuration(duration / 8)
        }

        // Swing the bell to the left
        fun createBellSwingLeft(view: AlertsTutorialView, duration: Long): ObjectAnimator {
            return ObjectAnimator.ofFloat(view.bellIcon, View.ROTATION, -30f).setDuration(duration / 8)
        }

        fun restartAnimation(alertsTutorialView: AlertsTutorialView) {
            alertsTutorialView.onFinish() // Stop the current animation
            alertsTutorialView.onTick(1000) // Restart the animation
        }
    }
}
