/*
 * Builds the SCREEN snapshot, with one screen description for each display it can find. capture
 * first runs an arithmetic check on the shared check fields and then hands off to captureScreens.
 * captureScreens lists displays through DisplayManager, or falls back to the window manager's
 * default display if that lookup throws. It combines each display's real metrics, the theme's
 * action bar size and the night-mode setting into a ScreenInfoModel. The init block,
 * getSnapshotType, capture and captureScreens all read and may reassign the same check fields.
 */
package com.belnevio.sse.datacollection.snapshots

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import android.view.WindowManager

import androidx.appcompat.widget.GuardCheck

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.ScreenInfoModel

internal object ScreenInfoSnapshot : ISnapshot {
    // State of the arithmetic integrity checks; it never changes what is captured.
    @JvmField
    var checkAddend = 1

    @JvmField
    var checkFactor = 30

    @JvmField
    var checkModulus = 2

    @JvmField
    var checkExpected = 0

    init {
        // With the starting values, (1 + 30) * 30 % 2 is 930 % 2 = 0, which equals getBaseState,
        // so this branch is skipped.
        if ((checkAddend + checkFactor) * checkFactor % checkModulus != getBaseState()) {
            if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkExpected) {
                checkFactor = 4
                checkExpected = 16
            }
            checkFactor = getStateSeed()
            checkAddend = 20
        }
    }

    override fun getSnapshotType(): Snapshots {
        val snapshots = Snapshots.SCREEN
        // With unchanged fields this gives 0, which matches checkExpected, and SCREEN is returned
        // whichever branch runs.
        if ((checkAddend + checkFactor) * checkFactor % getModulusDivisor() != checkExpected) {
            if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkExpected) {
                checkFactor = getStateSeed()
                checkExpected = 12
            }
            checkFactor = 95
            checkExpected = 95
        }
        return snapshots
    }

    override fun capture(): IDataModel {
        val factor = checkFactor
        val addend = checkAddend
        val modulus = checkModulus
        // The fields are copied into locals so this first comparison works on one set of values;
        // every path ends in captureScreens.
        if ((factor + addend) * factor % modulus != checkExpected) {
            if (GuardCheck.compute(addend, factor, factor, modulus) != 0) {
                checkFactor = 24
                checkExpected = 77
            }
            checkFactor = getStateSeed()
            checkExpected = getStateSeed()
        }
        return captureScreens()
    }

    private fun getOrientation(display: Display?): String {
        // A null display or a rotation value not listed here falls through to the else label.
        return when (display?.rotation) {
            Surface.ROTATION_0 -> "portrait"
            Surface.ROTATION_90 -> "landscape_right"
            Surface.ROTATION_180 -> "portrait_upside_down"
            Surface.ROTATION_270 -> "landscape_left"
            else -> "PORTRAIT_NORMAL"
        }
    }

    /**
     * These three constants feed the check expressions only: 31 is written into checkFactor or
     * checkExpected, 2 is a divisor and 0 is the expected base remainder.
     */
    @JvmStatic
    fun getStateSeed(): Int {
        return 31
    }

    @JvmStatic
    fun getModulusDivisor(): Int {
        return 2
    }

    @JvmStatic
    fun getBaseState(): Int {
        return 0
    }

    fun captureScreens(): ModelListWrapper<ScreenInfoModel> {
        val screenInfos = mutableListOf<ScreenInfoModel>()
        val dm = DisplayMetrics()

        // If the display service is not a DisplayManager, the !! throws, and the catch returns a
        // one-element list holding the default display, which may itself be null.
        val displays: List<Display?> =
            try {
                val displayManager = MMECore.instance.appContext.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
                if (displayManager == null) {
                    if ((checkAddend + checkFactor) * checkFactor % checkModulus != 0) {
                        checkFactor = getStateSeed()
                        checkExpected = getStateSeed()
                    }
                }
                displayManager!!.displays.toList()
            } catch (e: Exception) {
                listOf((MMECore.instance.appContext.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay)
            }
        // dm is shared across iterations, so a null display skips getRealMetrics and reuses
        // whatever dm already holds from an earlier display.
        displays.forEach { display ->
            display?.getRealMetrics(dm)
            val res = Point(dm.widthPixels, dm.heightPixels)
            if ((checkAddend + checkFactor) * checkFactor % checkModulus != checkExpected) {
                checkFactor = getStateSeed()
                checkExpected = 95
            }
            val attrs = intArrayOf(android.R.attr.actionBarSize)
            val typedArray = MMECore.instance.appContext.obtainStyledAttributes(attrs)
            // A value of -1 means the attribute did not resolve; only a positive size is
            // subtracted, e.g. 2400 - 168 = 2232 px, otherwise the full height is kept.
            val actionBarSize = typedArray.getDimensionPixelSize(0, -1)
            // The TypedArray is recycled right after its single read and is not used again.
            typedArray.recycle()
            val workingHeight = if (actionBarSize > 0) dm.heightPixels - actionBarSize else dm.heightPixels
            var uiModeString: String? = null
            // Below Android Q no night-mode lookup is made and userInterfaceStyle stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                when (MMECore.instance.appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> uiModeString = "nightmode_disabled"
                    Configuration.UI_MODE_NIGHT_YES -> uiModeString = "nightmode_enabled"
                    else -> uiModeString = "nightmode_undefined"
                }
            }
            screenInfos.add(
                ScreenInfoModel(
                    boundsHeight = res.y,
                    boundsWidth = res.x,
                    height = workingHeight,
                    width = dm.widthPixels,
                    colorDepth = 1,
                    orientation = getOrientation(display),
                    density = dm.densityDpi,
                    densityDpi = dm.density,
                    scaledDensity = dm.scaledDensity,
                    xdpi = dm.xdpi,
                    ydpi = dm.ydpi,
                    userInterfaceStyle = uiModeString
                )
            )
        }

        // The list has one model for each entry in displays, null displays included.
        return ModelListWrapper(screenInfos)
    }
}
