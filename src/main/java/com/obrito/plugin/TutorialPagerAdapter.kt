/*
 * Builds one TutorialPagerItemView per TitledView on demand, sets its visual content and message,
 * tags it with its position and adds it to the pager. setPages replaces the whole list and
 * notifies the pager, and a ConfigManager given to setStyle styles only pages created after it is
 * set.
 */
package com.obrito.plugin

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class TutorialPagerAdapter : PagerAdapter() {

    private val pages: MutableList<TitledView> = mutableListOf()

    private var styleListener: ConfigManager? = null

    fun setPages(viewTitles: List<TitledView>) {
        pages.clear()
        pages.addAll(viewTitles)
        notifyDataSetChanged()
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount(): Int {
        return pages.size
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val ctx = collection.context

        val tutorialPage = TutorialPagerItemView(ctx)
        tutorialPage.setVisualContentView(pages[position].view)
        tutorialPage.setMessage(pages[position].title)
        // TutorialView finds pages by this string tag and parses it back to an Int, so the format
        // must stay position.toString().
        tutorialPage.tag = position.toString()

        styleListener?.let { itemStyle ->
            tutorialPage.applyStyle(itemStyle)
        }

        collection.addView(tutorialPage)

        return tutorialPage
    }

    fun setStyle(ss: ConfigManager) {
        styleListener = ss
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

}
