/*
 * Drives the push-notification alerts tutorial on top of TutorialStep, supplying its pages, its
 * view, its analytics and where its buttons lead. On each page change the secondary button text is
 * swapped: the last page shows the decline text and every other page shows the setup text.
 * onSetUpOrSkipClicked uses the same last-page test, so the label shown matches the action taken.
 * Analytics report 1-based screen numbers.
 */
package com.obrito.plugin

import android.content.Context

class TutorialControl(
    sypi: SypiSdk
) : TutorialStep(
    TutorialPagesFactory.pushNotificationPages(sypi),
    sypi
) {
    /**
     * The setup text comes from the config content at tutorials/pushNotification/setupAlertsButton
     * and also serves as continueText.
     */
    private val setupCtaText = sypi.configManager.getContent("tutorials", "pushNotification", "setupAlertsButton").value
    private val declineCtaText = sypi.getAppContext().getString(R.string.sypi_alerts_tutorial_decline_cta)

    override val continueText = setupCtaText

    override fun createPageView(context: Context): TutorialView {
        return PushAlertsTutorialView(context).apply { setControl(this@TutorialControl) }
    }

    override fun trackPageShown(page: Int) {
        // The page is zero-based, so page 0 is reported as "1".
        sypi.metricsTracker.screenView("alert tutorials")
            .page("${page + 1}")
            .send()
    }

    override fun trackContinueTapped(page: Int) {
        sypi.metricsTracker.event("alert tutorials", "alert tutorials screen ${page + 1} navigation", "tap continue").send()
    }

    override fun onPageChanged(previousPage: Int, page: Int) {
        super.onPageChanged(previousPage, page)
        // The as? cast and the ?. calls leave the text unchanged when the view is gone or is not a
        // PushAlertsTutorialView.
        val tutorialView = viewRef.get() as? PushAlertsTutorialView
        // With pageCount 3, page 2 gets the decline text and pages 0 and 1 get the setup text.
        if (page == pageCount - 1) {
            tutorialView?.setSecondaryCtaText(declineCtaText)
        } else {
            tutorialView?.setSecondaryCtaText(setupCtaText)
        }
    }

    fun onSetUpOrSkipClicked() {
        // On the last page the button reads as decline, so it opens the account instead of the
        // alerts settings.
        if (currentIndex == pageCount - 1) {
            openAccount()
            sypi.metricsTracker.event(
                "alert tutorials",
                "alert tutorials screen 3 navigation",
                "not yet thanks"
            ).send()
        } else {
            navigateToAccount()
            sypi.metricsTracker.event(
                "alert tutorials",
                "alert tutorials screen ${currentIndex + 1} navigation",
                "set up alerts"
            ).send()
        }
    }

    override fun onCancelClicked() {
        sypi.metricsTracker.event(
            "alert tutorials",
            "alert tutorials screen ${currentIndex + 1} navigation",
            "tap cancel"
        ).send()
    }

    override fun onDoneClicked() {
        navigateToAccount()
        sypi.metricsTracker.event(
            "alert tutorials",
            "alert tutorials screen 3 navigation",
            "set up alerts"
        ).send()
    }

    fun navigateToAccount() {
        // This builds a one-operation list that shows AlertsSettingsPresenter in the ACCOUNT
        // section and hands it to the cached view.
        val navigation = AlertsSettingsPresenter(sypi)
        val operations = OperationList.OperationListBuilder()
            .toViewControl(PluginSection.ACCOUNT, navigation)
            .build()
        sypi.getCachedView().navigateTo(operations)
    }
}
