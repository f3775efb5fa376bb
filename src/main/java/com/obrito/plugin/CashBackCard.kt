/*
 * Drives a cash-back card inside viewGroup that has three display states: loading, error and
 * balance. The constructor binds the child views and wires the card and its two buttons so that
 * taps go to the listener. Callers switch states with showLoading, showError and showBalance,
 * which toggle two view groups and the progress bar. The card itself accepts taps only after
 * showBalance. applyStyle fills in text, button content and tint colors from a ConfigManager.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

internal class CashBackCard(val viewGroup: ViewGroup) {

    /**
     * Stays null until a caller sets it; the safe calls make taps before then do nothing.
     */
    var listener: AccountPresenter? = null

    /**
     * Each Group toggles the visibility of several views at once; the show methods keep the
     * balance group and the error group from being visible together.
     */
    lateinit var errorGroup: Group
    lateinit var balanceGroup: Group

    lateinit var cardView: CardView
    lateinit var refreshButton: AppCompatButton
    lateinit var detailsButton: AppCompatButton
    lateinit var progressBar: ProgressBar
    lateinit var disclaimerTextView: AppCompatTextView
    lateinit var titleTextView: AppCompatTextView
    lateinit var balanceTextView: AppCompatTextView
    lateinit var errorTextView: AppCompatTextView


    init {
        // The views are bound before the listeners are set, because setClickListeners reads
        // lateinit fields and would throw UninitializedPropertyAccessException if the order were
        // reversed.
        bindViews()
        setClickListeners()
    }

    private fun bindViews() {
        titleTextView = viewGroup.findViewById(R.id.cashBackTitleTextView)
        balanceTextView = viewGroup.findViewById(R.id.cashBackBalanceTextView)
        errorTextView = viewGroup.findViewById(R.id.cashBackErrorTextView)
        disclaimerTextView = viewGroup.findViewById(R.id.cashBackDisclaimerTextView)
        detailsButton = viewGroup.findViewById(R.id.cashBackDetailsButton)
        refreshButton = viewGroup.findViewById(R.id.cashBackRefreshButton)
        progressBar = viewGroup.findViewById(R.id.cashBackProgressBar)
        cardView = viewGroup.findViewById(R.id.cashBackRewardsCard)

        balanceGroup = viewGroup.findViewById(R.id.cashBackBalanceGroup)
        errorGroup = viewGroup.findViewById(R.id.cashBackErrorGroup)
    }

    private fun setClickListeners() {
        // Setting a click listener also makes the card clickable, so it accepts taps until the
        // first show call changes that.
        cardView.setOnClickListener {
            listener?.onCashBackDetailsTapped()
        }

        detailsButton.setOnClickListener {
            listener?.onRewardsProgramTapped()
        }

        refreshButton.setOnClickListener {
            listener?.onCashBackRefresh()
        }
    }

    fun showLoading() {
        hideBalance()
        progressBar.isVisible = true
        // The card takes no taps while loading, so details cannot be opened without a balance.
        cardView.isClickable = false
    }

    private fun hideBalance() {
        // isInvisible keeps each view's layout space, unlike GONE, so the card keeps its size as
        // it changes state.
        balanceGroup.isInvisible = true
        errorGroup.isInvisible = true
    }

    private fun setBalanceText(balance: Int) {
        balanceTextView.text = ExternalLinks.formatCents(balance)
    }

    fun showError() {
        // The title is forced visible here, while in the other states it is left as it is.
        titleTextView.isVisible = true
        progressBar.isInvisible = true
        balanceGroup.isInvisible = true
        errorGroup.isVisible = true
        cardView.isClickable = false
    }

    /**
     * Text is set before the group is shown so an old amount never appears. The balance is in
     * cents and formatted by ExternalLinks.formatCents.
     */
    fun showBalance(balance: Int) {
        setBalanceText(balance)
        progressBar.isInvisible = true
        errorGroup.isInvisible = true
        balanceGroup.isVisible = true
        cardView.isClickable = true
    }

    fun applyStyle(styleService: ConfigManager) {
        // Each piece of content is looked up by a three-part path under "cashBackRewards" and
        // "card".
        styleService.getContent("cashBackRewards", "card", "title").applyToTextView(titleTextView)
        styleService.getContent("cashBackRewards", "card", "disclaimer").applyToTextView(disclaimerTextView)
        styleService.getContent("cashBackRewards", "card", "errorText").applyToTextView(errorTextView)

        styleService.getContent("cashBackRewards", "card", "refreshButton").applyToButton(refreshButton)
        styleService.getContent("cashBackRewards", "card", "detailsButton").applyToButton(detailsButton)

        // Tints the refresh button's compound drawables with the configured primary color.
        TextViewCompat.setCompoundDrawableTintList(
            refreshButton,
            ColorStateList.valueOf(styleService.getStyles().primaryColor)
        )

        styleService.getStyles().styleProgressBar(progressBar)
    }

}
