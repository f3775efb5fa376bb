/*
 * Runs a looping tutorial animation. A phone graphic zooms in, a press marker taps it, and the
 * phone zooms back out. A digital card then slides in, and the card art scales up, spins and is
 * swept by a shine image. onTick chains fresh step sets into the shared animatorSet and starts it;
 * when the set ends, ReplayAnimationListener posts replayRunnable. The replay calls onFinish,
 * which cancels and rebuilds the views, and then calls onTick again, so each loop starts from the
 * layout's initial state.
 */
package com.obrito.plugin

import android.animation.Animator
import com.obrito.plugin.ViewUtils.dpToPx
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.graphics.drawable.LayerDrawable
import androidx.constraintlayout.widget.ConstraintLayout

internal class TutorialAnimationView2(context: Context) : ConstraintLayout(context),
    TimerCallback, ConfigManager.ConfigListener {

    private lateinit var cardArtGroup: ViewGroup
    private lateinit var phoneGroup: ViewGroup
    private lateinit var ivShine: ImageView
    private lateinit var ivAccountSummary: ImageView
    private lateinit var ivPress: ImageView
    private lateinit var ivDigitalCard: ImageView
    private lateinit var ivDigitalCardShadow: ImageView

    /**
     * Created anew by each inflateViews, so the steps added in onTick never pile up on a previous
     * loop's.
     */
    private lateinit var animatorSet: AnimatorSet
    // The pending replay; onFinish removes it, so a stopped or removed view stays stopped.
    private val replayRunnable = Runnable { ReplayAnimationListener.restartAnimation(this) }

    init {
        inflateViews()
    }

    /**
     * Requires ivAccountSummary's drawable to be a LayerDrawable with asBackground and dcFab
     * layers, because the cast and the layer lookups depend on it; both layers get the same
     * primary color.
     */
    override fun onConfigLoaded(ss: ConfigManager) {
        val color = ss.getStyles().getPrimaryColor()
        val layers = ivAccountSummary.drawable as LayerDrawable
        layers.findDrawableByLayerId(R.id.asBackground).setTint(color)
        layers.findDrawableByLayerId(R.id.dcFab).setTint(color)
    }

    /**
     * onFinish calls this after removeAllViews, so the fresh inflation resets every translation,
     * scale, alpha and visibility the last loop changed, and rebinds the lateinit fields to the
     * new views.
     */
    fun inflateViews() {
        LayoutInflater.from(context).inflate(R.layout.sypi_digital_card_tutorial_anim3, this, true)

        cardArtGroup = findViewById(R.id.cardArtGroup)
        ivShine = findViewById(R.id.ivShine)
        ivAccountSummary = findViewById(R.id.ivAccountSummary)
        ivPress = findViewById(R.id.ivPress)
        ivDigitalCard = findViewById(R.id.ivDigitalCard)
        ivDigitalCardShadow = findViewById(R.id.ivDigitalCardShadow)
        phoneGroup = findViewById(R.id.phoneGroup)

        animatorSet = AnimatorSet()
    }

    /**
     * Each step getter builds new animators on every read, so the two cardShineAnimation entries
     * are separate instances. Replays pass a delay of 500ms, which comes on top of the 500ms
     * posting delay, so loops are about a second apart.
     */
    override fun onTick(delay: Long) {
        ivShine.visibility = VISIBLE

        animatorSet.playSequentially(
            zoomInSet,
            buttonPressSet,
            zoomOutSet,
            digitalCardScaleUpSet,
            cardArtScaleUpSet,
            cardShineAnimation,
            cardSpinSet,
            cardShineAnimation
        )
        animatorSet.startDelay = delay
        animatorSet.addListener(ReplayAnimationListener(this))
        animatorSet.start()
    }

    /**
     * clearListeners runs before cancel() because AnimatorSet.cancel() delivers onAnimationEnd to
     * listeners still attached. A ReplayAnimationListener among them would post another replay.
     */
    override fun onFinish() {
        MainThread.removeCallbacks(replayRunnable)
        clearListeners(animatorSet)
        animatorSet.cancel()
        removeAllViews()
        inflateViews()
    }

    private val zoomInSet: AnimatorSet
        get() {
            val translateY = ObjectAnimator.ofFloat(
                phoneGroup,
                View.TRANSLATION_Y,
                -dpToPx(140f)
            ).setDuration(500)
            val scaleSet: AnimatorSet = createScaleSet(phoneGroup, 2f, 500)
            val set = AnimatorSet()
            set.playTogether(translateY, scaleSet)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    positionPressImage()
                }

                fun positionPressImage() {
                    // View.x and y include translation but not scale, and width and height are
                    // unscaled. ivPress therefore lands 50dp inside the right edge and 70dp above
                    // the bottom of the unscaled bounds, shifted 140dp up.
                    val x = phoneGroup.x
                    ivPress.x = (x + phoneGroup.width - dpToPx(50f))
                    ivPress.y = (phoneGroup.y + phoneGroup.height - dpToPx(70f))
                    ivPress.visibility = VISIBLE
                }
            })
            return set
        }


    private val zoomOutSet: AnimatorSet
        get() {
            // A single target value animates from the current value, so phoneGroup returns from
            // -140dp to rest while scaling back to 1.
            val translateY = ObjectAnimator.ofFloat(
                phoneGroup,
                View.TRANSLATION_Y,
                -dpToPx(0f)
            ).setDuration(500)
            val scaleSet: AnimatorSet = createScaleSet(phoneGroup, 1f, 500)
            val set = AnimatorSet()
            set.playTogether(translateY, scaleSet)
            return set
        }

    private val buttonPressSet: AnimatorSet
        get() {
            val duration: Long = 250
            val fadeIn: Animator = ObjectAnimator.ofFloat(
                ivPress, View.ALPHA, 0f, 1f
            ).setDuration(duration)
            val scaleTo1: AnimatorSet = createScaleSet(ivPress, 1f, duration)
            val scaleTo80: AnimatorSet = createScaleSet(ivPress, 0.8f, duration)
            val set = AnimatorSet()
            // Fade in, press to 0.8, and release to 1 take 250ms each, so the tap lasts 750ms
            // before ivPress is hidden.
            set.playSequentially(fadeIn, scaleTo80, scaleTo1)
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    ivPress.visibility = GONE
                }
            })
            return set
        }

    private val digitalCardScaleUpSet: AnimatorSet
        get() {
            val duration: Long = 250
            // These animators start from the current values, which after inflation are the
            // layout's. The art's fade is delayed 100ms, so it ends at 350ms, after the 250ms
            // slides.
            val fadeIn = ObjectAnimator.ofFloat(
                ivDigitalCardShadow,
                View.ALPHA,
                1f
            ).setDuration(duration)
            val translateUp = ObjectAnimator.ofFloat(
                ivDigitalCard,
                View.TRANSLATION_Y,
                0f
            ).setDuration(duration)
            val translateDown = ObjectAnimator.ofFloat(
                cardArtGroup,
                View.TRANSLATION_Y,
                0f
            ).setDuration(duration)
            val fadeIn2 = ObjectAnimator.ofFloat(
                cardArtGroup,
                View.ALPHA,
                1f
            )
            fadeIn2.setDuration(duration)
            fadeIn2.startDelay = 100
            val set = AnimatorSet()
            set.playTogether(translateUp, translateDown, fadeIn, fadeIn2)
            return set
        }

    private val cardArtScaleUpSet: AnimatorSet
        get() {
            val scaleSet: AnimatorSet = createScaleSet(cardArtGroup, 1.8f, 500)
            // With the 250ms pause, this step takes 750ms in total.
            scaleSet.startDelay = 250
            scaleSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    ivShine.visibility = VISIBLE
                }
            })
            return scaleSet
        }

    private val cardSpinSet: AnimatorSet
        get() {
            val shrinkSet: AnimatorSet = createScaleSet(phoneGroup, 0f, 400)

            // These should be run in parallel
            val spin = ObjectAnimator.ofFloat(
                cardArtGroup,
                View.ROTATION_Y,
                -1080f
            ).setDuration(1250)
            // -1080 degrees is three full turns about the Y axis.
            spin.startDelay = 250
            val translateXRight = ObjectAnimator.ofFloat(
                ivShine,
                View.TRANSLATION_X,
                dpToPx(160f)
            ).setDuration(1250)
            val translateUpCard = ObjectAnimator.ofFloat(
                cardArtGroup,
                View.TRANSLATION_Y, -dpToPx(40f)
            )
                .setDuration(625)
            val translateDownCard = ObjectAnimator.ofFloat(
                cardArtGroup,
                View.TRANSLATION_Y, 0f
            )
                .setDuration(625)
            // Rise 40dp and settle, at 625ms each, for 1250ms after the same 250ms delay, so the
            // lift ends together with the spin.
            val spinCardUpDown = AnimatorSet()
            spinCardUpDown.playSequentially(translateUpCard, translateDownCard)
            spinCardUpDown.startDelay = 250
            val spinSet = AnimatorSet()
            spinSet.playTogether(spin, translateXRight, spinCardUpDown)
            // Ordered after spin, the sweep starts 1500ms into spinSet, which is 1550ms after
            // cardSpinSet starts, counting the 50ms delay.
            spinSet.play(cardShineAnimation).after(spin)
            spinSet.startDelay = 50
            val set = AnimatorSet()
            set.playTogether(spinSet, shrinkSet)
            return set
        }

    private val cardShineAnimation: ObjectAnimator
        get() {
            return ObjectAnimator.ofFloat(
                ivShine,
                View.TRANSLATION_X,
                -dpToPx(160f)
            ).setDuration(500)
        }

    /**
     * Posting the single replayRunnable instance lets onFinish withdraw a pending replay.
     */
    class ReplayAnimationListener(private val animationView: TutorialAnimationView2) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            MainThread.postDelayed(animationView.replayRunnable, 500)
        }

        companion object {
            @JvmStatic
            fun restartAnimation(animationView: TutorialAnimationView2) {
                // onFinish must come first, so onTick binds its animators to freshly inflated
                // views and a new AnimatorSet.
                animationView.onFinish()
                animationView.onTick(500)
            }
        }
    }
}
