/*
 * Base for bottom-sheet menus whose subclasses supply the title, an optional screen name and the
 * items. onAttach fetches the SDK instance and registers the fragment, and onCreate and
 * onCreateDialog both rely on that having run. createDialog builds a BottomMenuView inside a
 * StyledBottomSheetDialog. Picking an item posts it to DialogBus and dismisses the sheet, and a
 * session timeout event dismisses it as well.
 */
package com.obrito.plugin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class SelectionBottomSheetFragment : BottomSheetDialogFragment(), PluginEventListener {
    /**
     * Assigned in onAttach; logScreenView and createDialog read it.
     */
    lateinit var sypi: SypiSdk

    override fun getDefaultViewModelCreationExtras(): CreationExtras = CreationExtras.Empty

    fun logScreenView() {
        val screenName = getScreenName()
        if (screenName != null) {
            sypi.getMetricsTracker().screenView(screenName).send()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        sypi = SypiSdk.getInstance()
        sypi.registerView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state means recreation, so the screen view is logged once per fresh open.
        if (savedInstanceState == null) {
            logScreenView()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context
        if (context == null) throw IllegalStateException("Context Can Not Be Null")
        return this.createDialog(context)
    }

    override fun onEvent(event: PluginEventListener.PluginEvent) {
        if (event === PluginEventListener.PluginEvent.SESSION_TIMED_OUT) {
            // Allowing state loss lets the dismissal go through even if the timeout arrives after
            // state was saved.
            this.dismissAllowingStateLoss()
        }
    }

    abstract fun getTitle() : String
    abstract fun getScreenName() : String?
    abstract fun getItems() : List<BottomMenuView.MenuItem2>

    private fun onSelectionItemClicked(item: BottomMenuView.MenuItem2) {
        DialogBus.post(item, null)
        this.dismiss()
    }

    fun createDialog(context: Context): Dialog {
        val contentView = BottomMenuView(context)
        this.populateMenu(contentView)
        val dialog = StyledBottomSheetDialog(context)
        dialog.setContentView(contentView)
        // Open fully expanded, peeking at the full menu height.
        dialog.setOnShowListener {
            dialog.getBehavior().setState(3)
            // Peek height uses the menu's measured height at show time.
            dialog.getBehavior().setPeekHeight(contentView.height)
        }
        dialog.applyStyle(this.sypi.configManager)
        return dialog
    }

    fun populateMenu(bottomMenu: BottomMenuView) {
        bottomMenu.setTitleText(this.getTitle())
        bottomMenu.setItems(this.getItems())
        bottomMenu.setOnMenuItemClickListener { item -> onSelectionItemClicked(item) }
        bottomMenu.applyTheme(this.sypi.configManager)
    }
}
