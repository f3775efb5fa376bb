/*
 * Hosts a ViewPager of tutorial pages with a dots indicator and a continue button, inflating a
 * layout that subclasses can swap through getViewResId. Pages come from setAdapterItems. When the
 * view is attached, or a page settles after scrolling, that page's visual content is started with
 * onTick if it implements TimerCallback, and the other pages are stopped with onFinish. Button
 * presses and page changes go to the TutorialStep set by setControl.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obrito.plugin.widget.DotsIndicator

open class TutorialView(context: Context) : ConstraintLayout(context) {

    private val dotsIndicator: DotsIndicator
    private val viewPager: ViewPager
    private val continueButton: AppCompatButton

    private val adapter = TutorialPagerAdapter()
    private var control: TutorialStep? = null

    init {
        // Whatever layout getViewResId returns must contain the dotsIndicator, viewPager and
        // btnContinue ids.
        val v = LayoutInflater.from(context).inflate(getViewResId(), this, true)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dotsIndicator = v.findViewById(R.id.dotsIndicator)
        viewPager = v.findViewById(R.id.viewPager)
        continueButton = v.findViewById(R.id.btnContinue)

        continueButton.setOnClickListener {
            // The button only reports the current index, and moving on is left to the control, for
            // example by calling nextPage.
            control?.onPageSelected(viewPager.currentItem)
        }

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    @LayoutRes
    open fun getViewResId() : Int {
        return R.layout.sypi_tutorial_view
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting defers the lookup until the pager has laid out its pages, since findViewWithTag
        // needs the page view to exist.
        viewPager.post { animatePageIn(viewPager.currentItem) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewPager.apply { resetPage(currentItem) }
    }

    fun setAdapterItems(items: List<TitledView>) {
        adapter.setPages(items)
        dotsIndicator.addDots(items.size)
        // Always starts page 0, on the assumption that the pager shows the first page after a new
        // list.
        viewPager.post { animatePageIn(0) }
    }

    fun setButtonText(text: String) { continueButton.text = text }

    fun setControl(stepControl: TutorialStep) {
        control = stepControl
    }

    fun nextPage() {
        // On the last page this does nothing, so the index never passes count - 1.
        if (viewPager.currentItem != adapter.count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    private fun resetPage(position: Int) {
        // Looks the page up by the string tag set in TutorialPagerAdapter.instantiateItem.
        val view = viewPager.findViewWithTag<View>(position.toString())
        (view as TutorialPagerItemView).getVisualContentView()?.let { visualView ->
            (visualView as? TimerCallback)?.onFinish()
        }
    }

    private fun animatePageIn(position: Int) {
        val view = viewPager.findViewWithTag<View>(position.toString())
        (view as TutorialPagerItemView).getVisualContentView()?.let { visualView ->
            (visualView as? TimerCallback)?.onTick(500L)
        }
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener
        get() = object : ViewPager.OnPageChangeListener {
            var lastPage : Int = 0
            override fun onPageScrollStateChanged(state: Int) {
                // Acting only once scrolling is idle and the page really changed keeps a drag that
                // snaps back from restarting the animation.
                if (state == ViewPager.SCROLL_STATE_IDLE && lastPage != viewPager.currentItem){
                    lastPage = viewPager.currentItem
                    stopOtherAnimations()
                    animatePageIn(viewPager.currentItem)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                dotsIndicator.setPosition(position)
                // lastPage still holds the previous settled page here, so swiping from page 0 to
                // page 1 reports (0, 1).
                control?.onPageChanged(lastPage, position)
            }

            private fun stopOtherAnimations() {
                for (index in 0 until viewPager.childCount) {
                    // Each pager child is taken to be a TutorialPagerItemView with the adapter's
                    // string position tag.
                    val view = viewPager.getChildAt(index) as TutorialPagerItemView
                    val tag = view.tag as String
                    if (tag.toInt() != viewPager.currentItem) {
                        (view.getVisualContentView() as? TimerCallback)?.onFinish()
                    }
                }
            }
        }

    open fun applyStyle(ss: ConfigManager) {
        continueButton.let {
            ss.styles.stylePrimaryButton(it)
        }
        dotsIndicator.setColor(ss.styles.getPrimaryColor())
        // Pages created after this call are styled, and pages already instantiated keep their old
        // look.
        adapter.setStyle(ss)
    }

    fun setCurrentPage(page: Int) {
        viewPager.currentItem = page
    }

}
