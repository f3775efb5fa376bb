/*
 * Shows the push-alerts tutorial from its own layout. It keeps its own reference to the control so
 * that a tap on the secondary call-to-action calls onSetUpOrSkipClicked. Styling sets that view's
 * color and label.
 */
package com.obrito.plugin

import android.content.Context
import android.widget.TextView

class PushAlertsTutorialView(context: Context) : TutorialView(context) {

    /**
     * Stays null until setControl is called; taps before then are ignored.
     */
    private var control: TutorialControl? = null

    private var secondaryCtaView =
        findViewById<TextView>(R.id.tvSecondaryCta)
            .apply {
                setOnClickListener {
                    control?.onSetUpOrSkipClicked()
                }
            }

    override fun getViewResId() = R.layout.sypi_alerts_tutorial_view

    fun setControl(control: TutorialControl) {
        super.setControl(control)
        this.control = control
    }

    fun setSecondaryCtaText(text: String) {
        secondaryCtaView.text = text
    }

    override fun applyStyle(ss: ConfigManager) {
        super.applyStyle(ss)
        secondaryCtaView.setTextColor(ss.getStyles().getOnBackgroundColor())
        // This replaces any text set by setSecondaryCtaText, so whichever of the two calls runs
        // last decides the label.
        secondaryCtaView.text =
            ss.getContent("tutorials", "pushNotification", "setupAlertsButton").value
    }

}
