/*
 * Plays a looping animation for the third alerts tutorial page. A phone drawing scales up, a press
 * indicator taps five checkboxes in turn and then a save spot, the phone drops away, and a check
 * mark rises and bounces. setupViews inflates the layout, caches views and nested layer drawables,
 * hides the press indicator and the checked boxes, and creates an empty AnimatorSet; it runs from
 * init and again from onFinish. onTick fills that set and starts it. When the set ends, a listener
 * posts finishRunnable, which resets through onFinish and calls onTick again, so the loop repeats.
 * The accent color from the config is reapplied on every reset.
 */
package com.obrito.plugin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * This converts dp literals to pixels through ViewUtils, for example 110f.dpToPx.
 */
private val Float.dpToPx: Float get() = ViewUtils.dpToPx(this)

@SuppressLint("ViewConstructor")
class TutorialPushPageThree(
    context: Context
) : ConstraintLayout(context), TimerCallback, ConfigManager.ConfigListener {

    // The config stays null until onConfigLoaded, and while it is null applyStyle leaves the
    // layout colors untouched.
    private var config: ConfigManager? = null

    // Resets the views and plays the animation again after a short delay
    private val finishRunnable = Runnable {
        // onFinish runs first so that onTick builds into the new empty set from setupViews, rather
        // than adding another end listener to the old set.
        onFinish()
        onTick(1000L)
    }
    private lateinit var phoneView: ImageView
    private lateinit var pressView: ImageView
    private lateinit var checkMarkView: ImageView
    private lateinit var checkMarkGroup: ViewGroup
    // This is a mutated copy of the alerts screen layer, holding the five item layers.
    private lateinit var alertsScreenDrawable: LayerDrawable
    // These are the checked-state layers of items 1 to 5; each stays at alpha 0 until its tap
    // finishes.
    private lateinit var checkbox1: Drawable
    private lateinit var checkbox2: Drawable
    private lateinit var checkbox3: Drawable
    private lateinit var checkbox4: Drawable
    private lateinit var checkbox5: Drawable
    private lateinit var alertItemDrawables: List<LayerDrawable>
    private lateinit var animatorSet: AnimatorSet

    init {
        setupViews()
    }

    private fun phoneScaleUpSet(): AnimatorSet {
        // The phone scales to 1.5 and moves 110dp down at the same time, both over 500 ms.
        val duration = 500L
        val scale = 1.5f
        val dest = 110f

        val scaleUp = createScaleSet(phoneView, scale, duration)

        val animatorY = ObjectAnimator.ofFloat(phoneView, TRANSLATION_Y, dest.dpToPx)
            .setDuration(duration)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleUp, animatorY)
        return animatorSet
    }

    private fun buttonFadeIn(): ObjectAnimator {
        return ObjectAnimator.ofFloat(pressView, ALPHA, 0f, 1f)
            .setDuration(250)
    }

    private fun phoneTranslateSet(): AnimatorSet {
        // Over 3000 ms the phone slides to -80dp while five taps start at 200, 700, 1200, 2000 and
        // 2600 ms. Each tap reveals its checkbox when it ends, so the checks appear one by one as
        // the list moves.
        val duration = 3000L
        val dest = 80f

        val animatorY = ObjectAnimator.ofFloat(phoneView, TRANSLATION_Y, -dest.dpToPx)
            .setDuration(duration)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            animatorY,
            checkboxAnimator(checkbox1, 200),
            checkboxAnimator(checkbox2, 700),
            checkboxAnimator(checkbox3, 1200),
            checkboxAnimator(checkbox4, 2000),
            checkboxAnimator(checkbox5, 2600),
        )
        return animatorSet
    }

    private fun buttonPressSet(): AnimatorSet {
        // The indicator shrinks to 0.7 and then returns to 1, each step taking 100 ms.
        val scaleUp = createScaleSet(pressView, 1f, 100)
        val scaleDown = createScaleSet(pressView, .7f, 100)

        val set = AnimatorSet()
        set.playSequentially(scaleDown, scaleUp)
        return set
    }

    private fun checkboxAnimator(checkbox: Drawable, startDelay: Long): AnimatorSet {
        // The delay sits on the wrapper set so it can be played together with the phone slide. The
        // end listener shows the checkbox only after the press completes.
        val animatorSet = AnimatorSet().apply {
            play(buttonPressSet())
            this.startDelay = startDelay
        }
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                checkbox.alpha = 255
            }
        })
        return animatorSet
    }

    private fun saveButtonPressSet(): AnimatorSet {
        // The press indicator moves by (60dp, 54dp) over 400 ms. The press then starts once the Y
        // move ends, and the indicator is hidden when the whole set ends.
        val duration = 400L
        val destY = 54f.dpToPx
        val destX = 60f.dpToPx

        val animatorY = ObjectAnimator.ofFloat(pressView, TRANSLATION_Y, destY)
            .setDuration(duration)

        val animatorX = ObjectAnimator.ofFloat(pressView, TRANSLATION_X, destX)
            .setDuration(duration)

        val animatorSet = AnimatorSet().apply {
            playTogether(animatorY, animatorX)
            play(buttonPressSet()).after(animatorY)
        }

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                pressView.alpha = 0f
            }
        })
        return animatorSet
    }

    private fun phoneTranslateDown(): ObjectAnimator {
        // The phone moves to 450dp down in 250 ms, which clears room for the check mark.
        val dest = 450f.dpToPx
        return ObjectAnimator.ofFloat(phoneView, TRANSLATION_Y, dest)
            .setDuration(250)
    }

    private fun checkMarkAppearanceSet(): AnimatorSet {
        val durationTranslation = 250L
        val durationBounce = 150L

        // The translations are absolute. The group rises to -470dp, then the check mark moves to
        // +3dp, -3dp and +3dp, each step taking 150 ms.
        val animatorTranslation = ObjectAnimator.ofFloat(checkMarkGroup, TRANSLATION_Y, -470f.dpToPx)
            .setDuration(durationTranslation)

        val animatorBounce = ObjectAnimator.ofFloat(checkMarkView, TRANSLATION_Y, -3f.dpToPx)
            .setDuration(durationBounce)

        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(
            animatorTranslation,
            checkMarkBounce(),
            animatorBounce,
            checkMarkBounce()
        )
        return animatorSet
    }

    private fun checkMarkBounce(): ObjectAnimator {
        val durationBounce = 150L
        return ObjectAnimator.ofFloat(checkMarkView, TRANSLATION_Y, 3f.dpToPx)
            .setDuration(durationBounce)
    }

    override fun onTick(millisUntilFinished: Long) {
        // playSequentially starts each step only when the previous one ends, and
        // millisUntilFinished is used only as the start delay.
        animatorSet.apply {
            playSequentially(
                phoneScaleUpSet(),
                buttonFadeIn(),
                phoneTranslateSet(),
                saveButtonPressSet(),
                phoneTranslateDown(),
                checkMarkAppearanceSet()
            )
            startDelay = millisUntilFinished

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // After the set ends there is a 1500 ms pause; finishRunnable then restarts
                    // with a 1000 ms start delay, so about 2.5 s passes between loops.
                    MainThread.postDelayed(finishRunnable, 1500L)
                }
            })
            start()
        }
    }

    private fun applyStyle() {
        // The tint goes to the phone background layer, the check mark layer, the five checked
        // boxes and the stroke of each unchecked box, using the stroke width from the dimen
        // resource.
        config?.run {
            val accentColor = styles.accentColor

            val notificationDrawable = phoneView.drawable as LayerDrawable
            notificationDrawable.findDrawableByLayerId(R.id.background).setTint(accentColor)

            val checkMarkDrawable = checkMarkView.drawable as LayerDrawable
            checkMarkDrawable.findDrawableByLayerId(R.id.checkMark).setTint(accentColor)

            checkbox1.setTint(accentColor)
            checkbox2.setTint(accentColor)
            checkbox3.setTint(accentColor)
            checkbox4.setTint(accentColor)
            checkbox5.setTint(accentColor)

            for (item in alertItemDrawables) {
                (item.findDrawableByLayerId(R.id.checkboxUnchecked) as GradientDrawable).setStroke(
                    resources.getDimension(R.dimen.sypi_alerts_tutorial_anim_checkbox_stroke_width).toInt(),
                    accentColor
                )
            }
        }
    }

    private fun setupViews() {
        // Passing attachToRoot true puts the children directly into this layout, and onFinish
        // removes them with removeAllViews before inflating again.
        LayoutInflater.from(context).inflate(R.layout.sypi_alerts_tutorial_anim3, this, true)
        phoneView = findViewById(R.id.ivPhone)
        pressView = findViewById(R.id.ivPress)
        checkMarkView = findViewById(R.id.ivCheckMark)
        checkMarkGroup = findViewById(R.id.checkMarkGroup)

        pressView.alpha = 0f

        val notificationDrawable = phoneView.drawable as LayerDrawable
        // mutate keeps the alpha and tint changes on this drawable from being shared with other
        // uses of the same resource.
        alertsScreenDrawable = notificationDrawable.findDrawableByLayerId(R.id.alertsScreen).mutate() as LayerDrawable

        val item1 = alertsScreenDrawable.findDrawableByLayerId(R.id.item1) as LayerDrawable
        checkbox1 = item1.findDrawableByLayerId(R.id.checkboxChecked)
        val item2 = alertsScreenDrawable.findDrawableByLayerId(R.id.item2) as LayerDrawable
        checkbox2 = item2.findDrawableByLayerId(R.id.checkboxChecked)
        val item3 = alertsScreenDrawable.findDrawableByLayerId(R.id.item3) as LayerDrawable
        checkbox3 = item3.findDrawableByLayerId(R.id.checkboxChecked)
        val item4 = alertsScreenDrawable.findDrawableByLayerId(R.id.item4) as LayerDrawable
        checkbox4 = item4.findDrawableByLayerId(R.id.checkboxChecked)
        val item5 = alertsScreenDrawable.findDrawableByLayerId(R.id.item5) as LayerDrawable
        checkbox5 = item5.findDrawableByLayerId(R.id.checkboxChecked)
        alertItemDrawables = listOf(item1, item2, item3, item4, item5)

        // This restores the start state: the screen is opaque and every checked box is hidden.
        alertsScreenDrawable.alpha = 255
        checkbox1.alpha = 0
        checkbox2.alpha = 0
        checkbox3.alpha = 0
        checkbox4.alpha = 0
        checkbox5.alpha = 0

        // A fresh empty set is created here, and onTick fills it.
        animatorSet = AnimatorSet()
        applyStyle()
    }

    override fun onFinish() {
        // A queued restart is removed first. clearListeners runs before cancel because cancelling
        // a started AnimatorSet fires onAnimationEnd, and the handler here would post
        // finishRunnable again.
        MainThread.removeCallbacks(finishRunnable)
        clearListeners(animatorSet)
        animatorSet.cancel()
        removeAllViews()
        setupViews()
    }

    // The config can arrive after init, so the colors are reapplied now, and every later
    // setupViews reapplies them as well.
    override fun onConfigLoaded(config: ConfigManager) {
        this.config = config
        applyStyle()
    }
}
