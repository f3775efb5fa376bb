/*
 * Animates a digital-card tutorial, in which a card, a phone and a background image move together
 * each time a timer ticks. The view inflates its layout and binds the three image views. On each
 * onTick it builds fresh child animations through the three getters, adds them to the shared
 * animatorSet, delays the start by the time until the next tick and starts it. onFinish cancels
 * that set and re-inflates the views so the next run starts from the initial layout. When the
 * config loads, the background is tinted with the primary color.
 */
package com.obrito.plugin

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

@SuppressLint("ViewConstructor")
internal class AnimatedCardTutorialView(
    context: Context
) : ConstraintLayout(context), TimerCallback, ConfigManager.ConfigListener {

    private lateinit var ivCard: ImageView
    private lateinit var ivPhone: ImageView
    private lateinit var ivBackground: ImageView

    private lateinit var animatorSet: AnimatorSet

    init {
        initViews()
    }

    /**
     * The getter builds new animators on every read, so each tick gets its own set bound to the
     * current ivBackground; the two 750 ms scale steps run back to back, 1500 ms in all.
     */
    private val backgroundSet: AnimatorSet
        get() {
            val scaleSet1 = createScaleSet(ivBackground, 3f, 750)
            val scaleSet2 = createScaleSet(ivBackground, 2.3f, 750)
            return AnimatorSet().apply {
                playSequentially(scaleSet1, scaleSet2)
            }

        }

    /**
     * The card moves 45 dp left and rotates to -45 degrees over DURATION (1500 ms), while the
     * first scale runs for 750 ms alongside them.
     */
    private val cardSet: AnimatorSet
        get() {
            val transformXSet = ObjectAnimator
                .ofFloat(ivCard, View.TRANSLATION_X, -ViewUtils.dpToPx(45f))
                .setDuration(DURATION)
            val rotateSet = ObjectAnimator
                .ofFloat(ivCard, View.ROTATION, -45f)
                .setDuration(DURATION)
            val scaleSet1 = createScaleSet(ivCard, 1.2f, 750)
            val scaleSet2 = createScaleSet(ivCard, 0.8f, 750)
            return AnimatorSet().apply {
                play(transformXSet).with(scaleSet1).with(rotateSet)
                // scaleSet2 is chained after scaleSet1 and so starts at 750 ms; the card set ends
                // at 1500 ms, the same time as the translation.
                play(scaleSet2).after(scaleSet1)
            }

        }


    /**
     * Mirrors the card: the phone moves 40 dp right over 1500 ms, scales to 1.5 in the first 750
     * ms and back to 1 in the next 750 ms.
     */
    private val phoneSet: AnimatorSet
        get() {
            val transformXSet = ObjectAnimator
                .ofFloat(ivPhone, View.TRANSLATION_X, ViewUtils.dpToPx(40f))
                .setDuration(DURATION)
            val scaleSet1 = createScaleSet(ivPhone, 1.5f, 750)
            val scaleSet2 = createScaleSet(ivPhone, 1f, 750)
            return AnimatorSet().apply {
                play(transformXSet).with(scaleSet1)
                play(scaleSet2).after(scaleSet1)
            }

        }

    override fun onConfigLoaded(ss: ConfigManager) {
        ivBackground.drawable.setTint(ss.getStyles().primaryColor)
    }

    /**
     * Every lateinit field must be assigned here before any getter or callback reads it; a new
     * empty animatorSet is also created, so a rebuild in onFinish starts from a clean set.
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(
            R.layout.sypi_digital_card_tutorial_anim1,
            this,
            true
        )
        ivCard = findViewById(R.id.ivCard)
        ivPhone = findViewById(R.id.ivPhone)
        ivBackground = findViewById(R.id.ivBackground)
        animatorSet = AnimatorSet()
    }

    override fun onTick(millisUntilNextTick: Long) {
        animatorSet.playTogether(
            cardSet,
            backgroundSet,
            phoneSet
        )
        // The start is delayed until the next tick is due; for example, with 500 ms left the
        // animation begins 500 ms after start().
        animatorSet.startDelay = millisUntilNextTick
        animatorSet.start()
    }

    // Stops the animation and rebuilds the views in their initial state
    override fun onFinish() {
        clearListeners(animatorSet)
        animatorSet.cancel()
        // Inflating attaches the layout's children to this view, so the old children are removed
        // first; without this, a second copy of the layout would stack on top of the first.
        removeAllViews()
        initViews()
    }

    private companion object {
        /**
         * Equals the two 750 ms scale steps, so translation and rotation end together with the
         * scaling.
         */
        const val DURATION = 1500L
    }

}
