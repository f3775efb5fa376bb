/*
 * Bottom sheet dialog with a fixed theme that narrows itself on tablets when created and can tint
 * its sheet with the configured surface colour.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.Window
import com.google.android.material.bottomsheet.BottomSheetDialog

class StyledBottomSheetDialog(context: Context) :
    BottomSheetDialog(context, R.style.sypi_defaultBottomSheetDialogTheme) {

    // On tablets the sheet is narrowed by the horizontal guideline on both sides.
    fun applyTabletLayout(res: Resources, window: Window?) {
        val isTablet =
            res.getBoolean(R.bool.sypi_is_tablet)
        if (!isTablet) {
            return
        }

        if (window == null) {
            return
        }

        // Width is screen width minus two guideline margins, e.g. 1200 px with a 100 px guideline
        // gives 1000 px; -2 keeps the height as wrap content.
        window.setLayout(res.getDisplayMetrics().widthPixels - res.getDimensionPixelSize(R.dimen.sypi_guideline_horizontal) * 2, -2)
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val resources = this.getContext().getResources()
        this.applyTabletLayout(resources, this.getWindow())
    }

    fun applyStyle(styleService: ConfigManager) {
        val bottomSheet = this.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        // If the sheet view is not found, no tint is applied.
        if (bottomSheet != null) {
            bottomSheet.setBackgroundTintList(
                ColorStateList.valueOf(
                    styleService.styles.surfaceColor
                )
            )
        }
    }
}
