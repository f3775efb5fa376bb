/*
 * Drives a paged tutorial screen. It builds or reuses a TutorialView, adds a skip item to the
 * toolbar, reacts to page selection and change, and sends screen views and taps to the metrics
 * tracker. configureToolbar must run before onPageChanged, which reads the lateinit toolbarControl
 * and the tvMenuItem view it adds. Done, skip, and back from the first page all lead to the
 * account section through openAccount.
 */
package com.obrito.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

open class TutorialStep(
        private val tutorialPages: List<TitledView>,
        val sypi: SypiSdk
) : ScreenFactory<TutorialView>, ToolbarConfigurable, LookupFlow {

    val pageCount = tutorialPages.size

    open val continueText: String = sypi.configManager.getContent("tutorials", "continueButton").value
    open val doneText: String = sypi.configManager.getContent("tutorials", "doneButton").value

    lateinit var toolbarControl: ActionBarController

    /**
     * Held weakly so the step does not keep the view alive; createView reuses it while it still
     * exists.
     */
    var viewRef = WeakReference<TutorialView?>(null)
        private set

    /**
     * Set only in onPageChanged; onDoneClicked and onCancelClicked read it for their 1-based
     * screen labels.
     */
    var currentIndex = 0
        private set

    override fun isToolbarVisible() = true

    override fun isPersistent(): Boolean = false

    override fun configureToolbar(toolbarControl: ActionBarController) {
        this.toolbarControl = toolbarControl
        toolbarControl.setNavigationIcon(null)
        with(toolbarControl.toolbar) {
            // The item has an empty title; its action view becomes the inflated text view showing
            // the configured skip label in capitals.
            menu.add("").apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                @SuppressLint("InflateParams")
                val tvMenuItem = LayoutInflater.from(context)
                        .inflate(R.layout.sypi_text_menu_item, null)
                val cancelButton = tvMenuItem.findViewById<TextView>(R.id.tvMenuItem)!!
                val skipLabel = sypi.configManager.getContent("tutorials", "skipButton")
                skipLabel.applyToTextView(cancelButton)
                cancelButton.isAllCaps = true
                cancelButton.setOnClickListener(CancelClickListener(this@TutorialStep))

                actionView = tvMenuItem
            }
        }
    }

    override fun createView(context: Context): TutorialView {
        ExternalLinks.hideKeyboard()
        // Only a newly built view is configured and reports page "1" shown; a reused view reports
        // nothing.
        return viewRef.get() ?: createPageView(context).apply {
            setAdapterItems(tutorialPages)
            setButtonText(continueText)
            applyStyle(sypi.configManager)
            trackPageShown(0)
        }.also {
            viewRef = WeakReference(it)
        }
    }

    internal open fun createPageView(context: Context): TutorialView {
        return TutorialView(context).apply {
            setControl(this@TutorialStep)
        }
    }

    open fun onPageSelected(index: Int) {
        // With 3 pages, selecting index 2 finishes the tutorial, while indices 0 and 1 advance a
        // page.
        if (index == pageCount - 1) {
            onDoneClicked()
        } else {
            viewRef.get()?.nextPage()
        }
    }

    open fun onPageChanged(oldIndex: Int, newIndex: Int) {
        // With oldIndex 0 and newIndex 1, this sends "tap continue" for screen 1 and a page view
        // for "2", and then stores 1.
        if (newIndex == pageCount - 1) {
            toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)!!.visibility = View.GONE
            viewRef.get()?.setButtonText(doneText)
        } else {
            toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)!!.visibility = View.VISIBLE
            viewRef.get()?.setButtonText(continueText)
        }
        trackContinueTapped(oldIndex)
        trackPageShown(newIndex)
        currentIndex = newIndex
    }

    open fun onDoneClicked() {
        openAccount()
        sypi.metricsTracker
            .event(
                "feature tutorials",
                "feature tutorials screen ${currentIndex + 1} navigation",
                "tap done"
            )
            .send()
    }

    open fun onCancelClicked() {
        sypi.metricsTracker
            .event(
                "feature tutorials",
                "feature tutorials screen ${currentIndex + 1} navigation",
                "tap cancel"
            )
            .send()
    }

    open fun openAccount() {
        sypi.getCachedView()
                .navigateTo(OperationList.OperationListBuilder().popToRoot(PluginSection.ACCOUNT).build())
    }

    open fun trackPageShown(index: Int) {
        sypi.metricsTracker
            .screenView("feature tutorials")
            .page("${index + 1}")
            .send()
    }

    open fun trackContinueTapped(index: Int) {
        sypi.metricsTracker
            .event("feature tutorials", "feature tutorials screen ${index + 1} navigation", "tap continue")
            .send()
    }

    override fun goBack() {
        if (currentIndex == 0) {
            // From the first page, back leaves for the account section; otherwise the view moves
            // one page back.
            openAccount()
        } else {
            viewRef.get()?.setCurrentPage(currentIndex - 1)
        }
    }

    internal class CancelClickListener(private val tutorialStep: TutorialStep) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Navigation comes first; onCancelClicked only sends the metric, labelled from
            // currentIndex.
            tutorialStep.openAccount()
            tutorialStep.onCancelClicked()
        }
    }
}
