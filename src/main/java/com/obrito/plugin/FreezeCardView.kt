/*
 * Shows the freeze-card screen: a card image, an on/off switch, explanatory text, a legal-terms
 * panel opened by the info button, and a message bar. bind styles every view, fills its text from
 * a ConfigManager and starts loading the card image. Switch changes and info taps go to the
 * FreezeCardFeature passed to setControl, and they are ignored until it is set. Callers drive the
 * switch through setToggleChecked and the bar through showMessage and hideMessage.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils

class FreezeCardView(context: Context) : ConstraintLayout(context) {
    private val legalTermsContainer: ViewGroup
    private val infoButton: ImageView
    private val freezeCardTitle: TextView
    private val infoParagraph: TextView
    private val legalTermsTitle: TextView
    private val legalTermsBullets: TextView
    private val legalTermsConclusion: TextView
    private val freezeCardToggle: SwitchCompat
    private val creditCard: ImageView
    private val messageBar: TextView
    private var control: FreezeCardFeature? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_freeze_card_view, this, true)
        // Forces MATCH_PARENT in both directions, which replaces any layout params set earlier.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        legalTermsContainer = findViewById(R.id.legalTermsContainer)
        infoButton = findViewById(R.id.infoButton)
        freezeCardTitle = findViewById(R.id.freezeCardTitle)
        infoParagraph = findViewById(R.id.infoParagraph)
        legalTermsTitle = findViewById(R.id.legalTermsTitle)
        legalTermsBullets = findViewById(R.id.legalTermsBullets)
        legalTermsConclusion = findViewById(R.id.legalTermsConclusion)
        freezeCardToggle = findViewById(R.id.freezeCardToggle)
        creditCard = findViewById(R.id.creditCard)
        messageBar = findViewById(R.id.tvMessageBar)

        infoButton.setOnClickListener { toggleLegalTerms(it) }
        // Also fires when setToggleChecked changes the state, so changes made in code reach
        // toggleFreeze as well.
        freezeCardToggle.setOnCheckedChangeListener { _, isChecked -> control?.toggleFreeze(isChecked) }
    }

    private fun toggleLegalTerms(view: View) {
        control?.trackMoreInfoTap()
        // Hides the container when its visibility equals this view's own visibility, and shows it
        // otherwise.
        legalTermsContainer.visibility =
            if (legalTermsContainer.visibility == visibility) GONE else VISIBLE
    }

    fun setControl(control: FreezeCardFeature) {
        this.control = control
    }

    fun bind(sdkConfiguration: ConfigManager, cardImageUrl: String) {
        sdkConfiguration.styles.styleSwitch(freezeCardToggle)
        infoButton.setColorFilter(sdkConfiguration.styles.primaryColor)
        sdkConfiguration.styles.applyQuaternaryBackgroundColor(legalTermsContainer)

        sdkConfiguration
            .getContent("freezeUnfreezeCard", "freezeCardTitle")
            .applyToTextView(freezeCardTitle)

        sdkConfiguration
            .getContent("freezeUnfreezeCard", "freezeCardDescription")
            .applyToTextView(infoParagraph)
        // Dims only the description, to 60% opacity.
        infoParagraph.alpha = 0.6f

        sdkConfiguration
            .getContent("freezeUnfreezeCard", "freezeCardInformationTitle")
            .applyFormattedTo(legalTermsTitle)

        sdkConfiguration
            .getContent("freezeUnfreezeCard", "freezeCardInformationBullets")
            .applyFormattedTo(legalTermsBullets)

        sdkConfiguration
            .getContent("freezeUnfreezeCard", "freezeCardInformationClosing")
            .applyFormattedTo(legalTermsConclusion)

        sdkConfiguration.styles.applyBackground(messageBar)
        // Index 0 is the start drawable; the safe call skips tinting when the bar has none.
        messageBar.compoundDrawablesRelative[0]?.setTint(sdkConfiguration.styles.primaryColor)
        // ThemeStyler.mediumEmphasisAlpha becomes the alpha byte of the on-background colour.
        messageBar.setTextColor(ColorUtils.setAlphaComponent(sdkConfiguration.styles.onBackgroundColor, ThemeStyler.mediumEmphasisAlpha))

        ImageLoader.loadImageAsync(
            cardImageUrl,
            creditCard,
            R.drawable.sypi_ic_loading_card
        )
    }

    fun setToggleChecked(checked: Boolean) {
        freezeCardToggle.isChecked = checked
    }

    fun showMessage(message: String) {
        messageBar.text = message
        // The bar stays visible with this text until hideMessage is called.
        messageBar.visibility = VISIBLE
    }

    fun hideMessage() {
        messageBar.visibility = GONE
    }
}
