/*
 * Runs a looping card tutorial inside a ConstraintLayout whose child views are inflated by
 * bindViews. onTick chains ten stage sets into animatorSet and starts it; at the end
 * RestartListener calls onFinish, which tears the views down and re-inflates them, then posts
 * restartRunnable to call onTick again. Each stage getter builds new animators on every access, so
 * they always target the views and sizes of the current inflation. The lateinit views and
 * animatorSet are shared state, and bindViews must have run before any getter or onTick touches
 * them. onConfigLoaded tints two layers of the account summary drawable with the configured
 * primary color.
 */
package com.obrito.plugin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

internal class TutorialAnimationView(context: Context) : ConstraintLayout(context), TimerCallback,
    ConfigManager.ConfigListener {

    private lateinit var ivShine: ImageView
    private lateinit var ivAccountSummary: ImageView
    private lateinit var ivDigitalCard: ImageView
    private lateinit var ivDigitalCardShadow: ImageView
    private lateinit var ivButtonPress: ImageView
    private lateinit var cardArtGroup: ViewGroup
    private lateinit var phoneGroup: ViewGroup
    private lateinit var animatorSet: AnimatorSet
    // The pending restart; onFinish removes it, so a stopped or removed view stays stopped.
    private val restartRunnable = Runnable { RestartListener.restartAnimation(this) }
    /**
     * Doubles the phone's scale over 500 ms while moving it 145dp down; when both finish, the
     * press button is placed and shown.
     */
    private fun getPhoneScaleUpSet(): AnimatorSet {
        val scaleUpSet: AnimatorSet = createScaleSet(phoneGroup, 2.0f, 500)
        val translateDown = ObjectAnimator.ofFloat(phoneGroup, View.TRANSLATION_Y, ViewUtils.dpToPx(145.0f))
            .setDuration(500)
        val set = AnimatorSet()
        set.addListener(object : AnimatorListenerAdapter() {

            // Place the press button 30dp above the phone group and show it.
            private fun showPressButton() {
                // View.y includes translationY, so the button sits 30dp above where the phone
                // ended up after the downward move.
                ivButtonPress.y = phoneGroup.y - ViewUtils.dpToPx(30.0f)
                ivButtonPress.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                showPressButton()
            }
        })
        set.playTogether(scaleUpSet, translateDown)
        return set
    }

    // Scale down the phone AND translate it up at the same time.
    private val phoneScaleDownSet: AnimatorSet
        get() {
            // A single end value starts from the current translation, so this undoes the 145dp
            // downward move from getPhoneScaleUpSet.
            val translateUp = ObjectAnimator.ofFloat(phoneGroup, View.TRANSLATION_Y, 0f)
                .setDuration(250)
            val scaleDownSet: AnimatorSet = createScaleSet(phoneGroup, 1.0f, 250)
            val set = AnimatorSet()
            set.playTogether(scaleDownSet, translateUp)
            return set
        }

    /**
     * Through layoutPressButton the button becomes a 30dp square, 25dp below the phone's top and
     * aligned with its left edge.
     */
    private fun resetPressButton() {
        layoutPressButton(ivButtonPress, phoneGroup)
    }

    /**
     * Fades the button in, shrinks it to 0.8 and grows it back to 1.0, 250 ms each and 750 ms in
     * all, then hides it with GONE. Each access builds a new set, which is why onTick can list it
     * twice.
     */
    private val buttonPressSet: AnimatorSet
        get() {
            val fadeIn = ObjectAnimator.ofFloat(
                ivButtonPress, View.ALPHA, 0.0f, 1.0f
            )
                .setDuration(250)
            val upSet: AnimatorSet = createScaleSet(ivButtonPress, 1.0f, 250)
            val downSet: AnimatorSet = createScaleSet(ivButtonPress, 0.8f, 250)
            val set = AnimatorSet()
            set.playSequentially(fadeIn, downSet, upSet)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    getPressButton(this@TutorialAnimationView).visibility = View.GONE
                }
            })
            return set
        }

    /**
     * Rotates the phone to 5°, -5°, 5° and back to 0°, 150 ms each; with the 500 ms start delay
     * the stage lasts 1100 ms.
     */
    private val phoneJiggleSet: AnimatorSet
        get() {
            val rotation = 5f
            val duration: Long = 150
            val rotate1 = ObjectAnimator.ofFloat(phoneGroup, View.ROTATION, rotation)
                .setDuration(duration)
            val rotate2 =
                ObjectAnimator.ofFloat(phoneGroup, View.ROTATION, -rotation).setDuration(duration)
            val rotate3 = ObjectAnimator.ofFloat(phoneGroup, View.ROTATION, rotation)
                .setDuration(duration)
            val rotate4 = ObjectAnimator.ofFloat(phoneGroup, View.ROTATION, 0.0f)
                .setDuration(duration)
            val set = AnimatorSet()
            set.playSequentially(rotate1, rotate2, rotate3, rotate4)
            set.startDelay = 500
            return set
        }

    /**
     * Slides the card and the card art back to zero translation while the shadow appears; the
     * art's fade-in starts 100 ms later than the rest.
     */
    private val digitalCardScaleUpSet: AnimatorSet
        get() {
            val cardReveal =
                ObjectAnimator.ofFloat(ivDigitalCardShadow, View.ALPHA, 1.0f).setDuration(250)
            val translateUp =
                ObjectAnimator.ofFloat(ivDigitalCard, View.TRANSLATION_Y, 0.0f).setDuration(250)
            val scaleUpCardArt =
                ObjectAnimator.ofFloat(cardArtGroup, View.TRANSLATION_Y, 0.0f).setDuration(250)
            val revealCardArt =
                ObjectAnimator.ofFloat(cardArtGroup, View.ALPHA, 1.0f).setDuration(250)
            revealCardArt.startDelay = 100
            val set = AnimatorSet()
            set.playTogether(translateUp, scaleUpCardArt, cardReveal, revealCardArt)
            return set
        }

    /**
     * The drop distance is phoneGroup.height read when the getter runs; it is 0 if the group has
     * not been laid out yet.
     */
    private val digitalCardScaleDownSet: AnimatorSet
        get() {
            val fadeDigitalCard =
                ObjectAnimator.ofFloat(ivDigitalCardShadow, View.ALPHA, 0.0f).setDuration(250)
            val scaleDown = ObjectAnimator.ofFloat(
                ivDigitalCard,
                View.TRANSLATION_Y,
                phoneGroup.height.toFloat()
            ).setDuration(250)
            val scaleDownCardArt =
                ObjectAnimator.ofFloat(
                    cardArtGroup, View.TRANSLATION_Y,
                    phoneGroup.height.toFloat()
                ).setDuration(250)
            // The art fades out in 20 ms after a 100 ms delay, so it vanishes partway through the
            // 250 ms drop.
            val fadeCardArt = ObjectAnimator.ofFloat(cardArtGroup, View.ALPHA, 0.0f).setDuration(20)
            fadeCardArt.startDelay = 100
            val set = AnimatorSet()
            set.playTogether(scaleDown, scaleDownCardArt, fadeDigitalCard, fadeCardArt)
            return set
        }

    /**
     * After 250 ms the card art grows to 1.8x over 500 ms; at the end the shine becomes visible
     * for cardShineAnimation, which runs next.
     */
    private val cardArtScaleUpSet: AnimatorSet
        get() {
            val scaleUp = createScaleSet(cardArtGroup, 1.8f, 500)
            scaleUp.startDelay = 250
            scaleUp.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    getShineView(this@TutorialAnimationView).visibility = View.VISIBLE
                }
            })
            return scaleUp
        }

    /**
     * Returns the card art to 1.0 after a 250 ms delay, then puts the press button back for the
     * second buttonPressSet.
     */
    private val cardArtScaleDownSet: AnimatorSet
        get() {
            val scaleDown = createScaleSet(cardArtGroup, 1.0f, 500)
            scaleDown.startDelay = 250
            scaleDown.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Put the press button back in place and make it visible.
                    resetPressButton()
                }
            })
            return scaleDown
        }

    private val cardShineAnimation: ObjectAnimator
        get() {
            // For example, if 250dp is 500 px, the shine moves from its current translation to
            // -500 px over 750 ms and is then hidden.
            val endValue = ViewUtils.dpToPx(250f)
            val translate = ObjectAnimator.ofFloat(ivShine, View.TRANSLATION_X, -endValue)
            translate.setDuration(750)
            translate.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    getShineView(this@TutorialAnimationView).visibility = View.GONE
                }
            })
            return translate
        }

    /**
     * Each call attaches a new copy of the layout and a new AnimatorSet, so every cycle starts
     * from the layout's initial properties and not from where the last run left them.
     */
    private fun bindViews() {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(
            R.layout.sypi_digital_card_tutorial_anim2, this, true
        )
        ivShine = findViewById(R.id.ivShine)
        ivAccountSummary = findViewById(R.id.ivAccountSummary)
        ivButtonPress = findViewById(R.id.ivPress)
        ivDigitalCard = findViewById(R.id.ivDigitalCard)
        val ivHappyPhone: ImageView = findViewById(R.id.ivDigitalCardArt)
        cardArtGroup = findViewById(R.id.cardArtGroup)
        phoneGroup = findViewById(R.id.phoneGroup)
        ivDigitalCardShadow = findViewById(R.id.ivDigitalCardShadow)
        animatorSet = AnimatorSet()
    }

    /**
     * The cast throws unless the image's drawable is a LayerDrawable, and both layer lookups
     * expect those ids to be present.
     */
    override fun onConfigLoaded(config: ConfigManager) {
        val color = config.styles.primaryColor
        val drawable = ivAccountSummary.drawable as LayerDrawable
        val file: Drawable = drawable.findDrawableByLayerId(R.id.asBackground)
        file.setTint(color)
        val dcFab: Drawable = drawable.findDrawableByLayerId(R.id.dcFab)
        dcFab.setTint(color)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Relies on onFinish having replaced animatorSet through bindViews, so each run plays
        // exactly these ten stages in this order.
        animatorSet.playSequentially(
            getPhoneScaleUpSet(),
            buttonPressSet,
            phoneScaleDownSet,
            digitalCardScaleUpSet,
            cardArtScaleUpSet,
            cardShineAnimation,
            cardArtScaleDownSet,
            buttonPressSet,
            digitalCardScaleDownSet,
            phoneJiggleSet
        )
        // The restart path passes 500, so the first stage begins 500 ms after start, adding to the
        // 500 ms post delay before onTick.
        animatorSet.startDelay = millisUntilFinished
        animatorSet.addListener(RestartListener(this))
        animatorSet.start()
    }

    /**
     * Listeners are cleared before cancel because cancelling fires onAnimationEnd, which would
     * re-enter RestartListener, call onFinish again and post another restart.
     */
    override fun onFinish() {
        MainThread.removeCallbacks(restartRunnable)
        clearListeners(animatorSet)
        animatorSet.cancel()
        // Views are removed before bindViews inflates the layout again, so only one copy is ever
        // attached.
        removeAllViews()
        bindViews()
    }

    companion object {
        private fun getPressButton(view: TutorialAnimationView): ImageView {
            return view.ivButtonPress
        }

        private fun getShineView(view: TutorialAnimationView): ImageView {
            return view.ivShine
        }

        /**
         * Only sets the layoutParams fields and the position, and shows the button.
         */
        private fun layoutPressButton(iv: ImageView, group: ViewGroup) {
            iv.layoutParams.height = ViewUtils.dpToPx(30.0f).toInt()
            iv.layoutParams.width = ViewUtils.dpToPx(30.0f).toInt()
            iv.y = group.y + ViewUtils.dpToPx(25.0f)
            iv.x = group.x
            iv.visibility = View.VISIBLE
        }
    }

    // Resets the view when the animation ends and starts it again after a delay.
    private class RestartListener(val tutorial: TutorialAnimationView) : AnimatorListenerAdapter() {
        /**
         * Runs while animatorSet is ending: onFinish detaches this listener and rebuilds the
         * views, and only then is the restart scheduled.
         */
        override fun onAnimationEnd(animation: Animator) {
            tutorial.onFinish()
            MainThread.postDelayed(tutorial.restartRunnable, 500)
        }

        companion object {
            /**
             * Starts the next cycle with a 500 ms start delay on the new set.
             */
            fun restartAnimation(tutorial: TutorialAnimationView) {
                tutorial.onTick(500)
            }
        }
    }

    /**
     * Must run before anything reads the lateinit views or animatorSet.
     */
    init {
        bindViews()
    }
}
