/*
 * One tutorial page: a message text plus a container holding a single visual view, which can be
 * styled through the shared config.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class TutorialPagerItemView(context: Context) : ConstraintLayout(context) {

    val visualContentContainer: FrameLayout
    val messageView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_tutorial_pager_item, this, true)
        visualContentContainer = findViewById(R.id.visualContentContainer)
        messageView = findViewById(R.id.tvMessage)
    }

    /**
     * Only a visual view that implements ConfigListener receives the config, so set that view
     * before calling this.
     */
    fun applyStyle(config: ConfigManager) {
        config.styles.applyTextOnBackground(messageView)
        (getVisualContentView() as? ConfigManager.ConfigListener)?.onConfigLoaded(config)
    }

    fun getVisualContentView(): View? {
        return visualContentContainer.getChildAt(0)
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setVisualContentView(view: View) {
        // Clearing first keeps at most one child, which getVisualContentView reads at index 0 and
        // returns as null when the container is empty.
        visualContentContainer.removeAllViews()
        visualContentContainer.addView(view)
    }
}
