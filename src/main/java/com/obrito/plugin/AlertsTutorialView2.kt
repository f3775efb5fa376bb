/*
 * Plays a looping tutorial animation on a layered phone illustration: the phone zooms in, a press
 * indicator taps, a menu layer replaces the account summary, a selection flashes, and an alerts
 * screen fades in while the phone nudges. onTick builds the whole sequence from fresh child sets
 * and starts the shared animatorSet. When that set ends, hideRunnable is posted, and
 * restartAnimation then tears down through onFinish and starts again through onTick.
 * onConfigLoaded stores the config and retints, and initViews re-applies that tint after every
 * re-inflation.
 */
package com.obrito.plugin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

class AlertsTutorialView2 constructor(
    context: Context
) : ConstraintLayout(context), TimerCallback, ConfigManager.ConfigListener {

    private lateinit var phoneImage: ImageView
    private lateinit var pressImage: ImageView
    private lateinit var alertsDrawable: LayerDrawable
    private lateinit var moreMenuDrawable: LayerDrawable
    private lateinit var accountSummaryDrawable: LayerDrawable
    private lateinit var selectionDrawable: Drawable
    private lateinit var alertItemDrawables: List<LayerDrawable>

    private lateinit var animatorSet: AnimatorSet

    /**
     * Null until onConfigLoaded runs, and applyTint does nothing while it is null.
     */
    private var tutorialState: ConfigManager? = null
    /**
     * A single instance is kept so that MainThread.removeCallbacks in onFinish can match the
     * runnable that onTick's listener posted.
     */
    private val hideRunnable = Runnable { restartAnimation() }

    init {
        initViews()
    }

    //
    // Private
    //

    private fun initViews() {
        // Because attachToRoot is true, the inflated views become children of this layout and the
        // findViewById calls resolve against it.
        LayoutInflater.from(context).inflate(R.layout.sypi_alerts_tutorial_anim2, this, true).apply {
            phoneImage = findViewById(R.id.ivPhone)
            pressImage = findViewById(R.id.ivPress)
            (phoneImage.drawable as LayerDrawable).let { phoneDrawable ->
                accountSummaryDrawable = phoneDrawable.findDrawableByLayerId(R.id.accountSummary) as LayerDrawable
                moreMenuDrawable = phoneDrawable.findDrawableByLayerId(R.id.more) as LayerDrawable
                // The alerts layer is mutated so that its alpha and tint changes stay off other
                // drawables built from the same resource.
                alertsDrawable = phoneDrawable.findDrawableByLayerId(R.id.alertsScreen).mutate() as LayerDrawable
                selectionDrawable = phoneDrawable.findDrawableByLayerId(R.id.selection)
                // The rows are looked up from the mutated alerts layer, so the tint applied to
                // their checkboxes affects only this view.
                alertItemDrawables = listOf(
                    alertsDrawable.findDrawableByLayerId(R.id.item1) as LayerDrawable,
                    alertsDrawable.findDrawableByLayerId(R.id.item2) as LayerDrawable,
                    alertsDrawable.findDrawableByLayerId(R.id.item3) as LayerDrawable,
                    alertsDrawable.findDrawableByLayerId(R.id.item4) as LayerDrawable,
                    alertsDrawable.findDrawableByLayerId(R.id.item5) as LayerDrawable
                )
            }
            // Sets the starting frame, with only the account summary visible. It matches the fixed
            // from-values of the later fade animators.
            pressImage.alpha = 0.0f
            accountSummaryDrawable.alpha = 255
            moreMenuDrawable.alpha = 0
            alertsDrawable.alpha = 0
            selectionDrawable.alpha = 0

            // Each initViews creates a new set, so after onFinish the next onTick never reuses the
            // cancelled set or its children.
            animatorSet = AnimatorSet()

            applyTint()
        }
    }

    /**
     * onFinish re-inflates and resets every layer, and the next run then waits 1000 ms before
     * starting.
     */
    private fun restartAnimation() {
        onFinish()
        onTick(1000L)
    }

    //
    // Styles
    //

    private fun applyTint() {
        // Before any config has loaded, tinting is skipped and the drawables keep their resource
        // colors.
        val state = tutorialState ?: return
        val primaryColor = state.styles.primaryColor
        (phoneImage.drawable as LayerDrawable).findDrawableByLayerId(R.id.background).setTint(primaryColor)
        accountSummaryDrawable.findDrawableByLayerId(R.id.fab).setTint(primaryColor)
        // Hide the checked state and outline the unchecked boxes in the primary color
        alertItemDrawables.forEach {
            it.findDrawableByLayerId(R.id.checkboxChecked).setTint(Color.TRANSPARENT)
            (it.findDrawableByLayerId(R.id.checkboxUnchecked) as GradientDrawable).setStroke(
                resources.getDimension(R.dimen.sypi_alerts_tutorial_anim_checkbox_stroke_width).toInt(),
                primaryColor
            )
        }
    }

    //
    // Animations
    //

    private fun getPhoneScaleUpSet(): AnimatorSet {
        val scale = createScaleSet(phoneImage, 1.3f, 500)
        // The phone is shifted down by 140 dp while it scales to 1.3. Both run for 500 ms
        // together.
        val translate = ObjectAnimator.ofFloat(phoneImage, View.TRANSLATION_Y, ViewUtils.dpToPx(140f)).apply {
            duration = 500
        }
        return AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    // The press indicator appears only after the zoom ends, ready for the tap set
                    // that follows.
                    pressImage.alpha = 1.0f
                }
            })
            playTogether(scale, translate)
        }
    }

    private fun getButtonPressSet(): AnimatorSet {
        val fadeIn = ObjectAnimator.ofFloat(pressImage, ALPHA, 0.0f, 1.0f).apply {
            duration = 250
        }
        val scaleDown = createScaleSet(pressImage, 1.0f, 250)
        val scaleUp = createScaleSet(pressImage, 0.8f, 250)

        return AnimatorSet().apply {
            // The three steps of 250 ms each run back to back for 750 ms: fade in, shrink to 0.8,
            // return to 1.0.
            playSequentially(fadeIn, scaleUp, scaleDown)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    pressImage.alpha = 0.0f
                }
            })
        }
    }

    private fun getPhoneScaleDownSet(): AnimatorSet {
        // Returns the phone to its original scale and position in 250 ms, undoing the zoom.
        val scale = createScaleSet(phoneImage, 1.0f, 250)
        val translate = ObjectAnimator.ofFloat(phoneImage, View.TRANSLATION_Y, 0.0f).apply {
            duration = 250
        }
        return AnimatorSet().apply {
            playTogether(scale, translate)
        }
    }

    private fun getMoreMenuFadeIn(): AnimatorSet {
        val menuFadeIn = ObjectAnimator.ofInt(moreMenuDrawable, "alpha", 0, 255).apply {
            duration = 250
        }
        val accountSummaryFadeOut = ObjectAnimator.ofInt(accountSummaryDrawable, "alpha", 255, 0).apply {
            duration = 250
        }

        return AnimatorSet().apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Moves the indicator to the menu. For example, with a 120 px width and 40 dp
                    // equal to 80 px, x moves right by 40 px, and y is set to an absolute 58 dp.
                    // Re-inflation on restart restores the original position.
                    pressImage.x = pressImage.x + pressImage.width - ViewUtils.dpToPx(40f)
                    pressImage.y = ViewUtils.dpToPx(58f)
                    pressImage.alpha = 1f
                }
            })
            playTogether(menuFadeIn, accountSummaryFadeOut)
        }
    }

    private fun getSelectionSet(): AnimatorSet {
        val selectionFadeIn = ObjectAnimator.ofInt(selectionDrawable, "alpha", 0, 255).apply {
            duration = 250
        }
        val selectionFadeOut = ObjectAnimator.ofInt(selectionDrawable, "alpha", 255, 0).apply {
            duration = 250
        }
        val selectionSet =  AnimatorSet().apply {
            playSequentially(selectionFadeIn, selectionFadeOut)
            // With the 250 ms delay plus 250 ms in and 250 ms out, this lasts 750 ms, the same as
            // the parallel press set.
            startDelay = 250
        }
        return AnimatorSet().apply {
            playTogether(selectionSet, getButtonPressSet())
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Hides both the press indicator and the selection after the selection step
                    // ends.
                    pressImage.alpha = 0.0f
                    selectionDrawable.alpha = 0
                }
            })
        }
    }

    private fun createPhoneNudge(duration: Long): ObjectAnimator {
        // Moves the phone up 8 dp from its resting position.
        return ObjectAnimator.ofFloat(phoneImage, View.TRANSLATION_Y, -ViewUtils.dpToPx(8f)).apply {
            this.duration = duration
        }
    }

    private fun createPhoneReset(duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(phoneImage, View.TRANSLATION_Y, 0f).apply {
            this.duration = duration
        }
    }

    private fun getAlertsFadeIn(): AnimatorSet {

        // Two up-and-back bounces of four 150 ms steps take 600 ms, longer than the 250 ms fades
        // that run beside them.
        val phoneNudge = AnimatorSet().apply {
            playSequentially(
                createPhoneNudge(150),
                createPhoneReset(150),
                createPhoneNudge(150),
                createPhoneReset(150)
            )

        }
        val alertsFadeIn = ObjectAnimator.ofInt(alertsDrawable, "alpha", 0, 255).apply {
            duration = 250
        }
        val moreMenuDrawable = ObjectAnimator.ofInt(moreMenuDrawable, "alpha", 255, 0).apply {
            duration = 250
        }

        return AnimatorSet().apply {
            playTogether(moreMenuDrawable, alertsFadeIn, phoneNudge)
            // With the delay this step takes 1100 ms, and the alerts screen stays visible when it
            // ends.
            startDelay = 500L
        }
    }

    //
    // TimerCallback
    //

    override fun onTick(delay: Long) {
        animatorSet.run {
            val phoneScaleUpSet = getPhoneScaleUpSet()
            val buttonPressSet = getButtonPressSet()
            val phoneScaleDownSet = getPhoneScaleDownSet()
            val getMoreMenuFadeIn = getMoreMenuFadeIn()
            val getSelectionSet = getSelectionSet()
            val getAlertsFadeIn = getAlertsFadeIn()
            // The steps run for 500 + 750 + 250 + 250 + 750 + 1100 = 3600 ms, after the
            // startDelay.
            this.playSequentially(
                phoneScaleUpSet,
                buttonPressSet,
                phoneScaleDownSet,
                getMoreMenuFadeIn,
                getSelectionSet,
                getAlertsFadeIn
            )
            startDelay = delay
            // When the set ends, the next loop begins after a 1500 ms pause plus the 1000 ms delay
            // from restartAnimation.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    // Delay and restart the animation
                    MainThread.postDelayed(hideRunnable, 1500L)
                }
            })
            start()
        }
    }

    override fun onFinish() {
        // Removes any pending restart so that a finished tutorial does not start again.
        MainThread.removeCallbacks(hideRunnable)

        // This runs before cancel() because cancel() also delivers onAnimationEnd to registered
        // listeners, and the listener added in onTick posts hideRunnable.
        clearListeners(animatorSet)
        animatorSet.cancel()

        // Rebuilding the views resets every drawable alpha, the press position and animatorSet for
        // the next onTick.
        removeAllViews()
        initViews()
    }

    //
    // ConfigListener
    //

    override fun onConfigLoaded(ss: ConfigManager) {
        // Applies the primary color at once, and later re-inflations pick it up again through
        // initViews.
        tutorialState = ss
        applyTint()
    }
}
