/*
 * Builds the freeze confirmation alert. Its title and body come from config content, and its
 * button labels are passed in by FreezeCardFeature.showFreezeConfirmation. Confirm hands off to
 * FreezeCardFeature.resetToggleOnError, which starts the freeze request. Cancel logs an analytics
 * event, dismisses the dialog and resyncs the toggle.
 */
package com.obrito.plugin

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class FreezeConfirmDialog(
    private val configManager: ConfigManager,
    private val confirmLabel: String,
    private val cancelLabel: String,
    private val feature: FreezeCardFeature
) : DialogBus.DialogFactory {

    override fun createDialog(context: Context): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(configManager.getContent("freezeUnfreezeCard", "freezeAccountConfirmationTitle").value)
        builder.setMessage(configManager.getContent("freezeUnfreezeCard", "freezeAccountConfirmationBody").value)
        builder.setPositiveButton(confirmLabel) { dialog, which ->
            FreezeCardFeature.resetToggleOnError(feature)
        }
        builder.setNegativeButton(cancelLabel) { dialog, which ->
            val analytics = feature.sypi.metricsTracker
            analytics.event("freeze account", "freeze account alert", "tap cancel").send()
            dialog?.dismiss()
            // No freeze was sent, so the toggle is set back to the freeze controller's current
            // flag.
            feature.updateCardStatus()
        }
        return builder.create()
    }

    companion object {
        /**
         * Named by DialogClickListener's kind 2, which nothing constructs; the dialog's own
         * buttons handle confirm and cancel.
         */
        @JvmStatic
        fun onConfirmClicked(feature: FreezeCardFeature, dialog: DialogInterface, which: Int) {
            throw UnsupportedOperationException("No constructed DialogClickListener kind reaches FreezeConfirmDialog.onConfirmClicked")
        }
    }
}
