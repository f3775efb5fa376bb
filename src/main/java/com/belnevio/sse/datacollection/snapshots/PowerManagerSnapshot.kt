/*
 * Takes one reading of the device's power state and returns it as a single PowerManagerModel.
 * capture starts every value at a default of null or false and overwrites them only when the
 * context's power service really is a PowerManager. The thermal and location-mode helpers map
 * PowerManager integer constants to string labels. Each returns null below the API level that
 * introduced its reading, so null means "not available" rather than "none".
 */
package com.belnevio.sse.datacollection.snapshots

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.PowerManagerModel

/**
 * Collects the current power manager stats:
 *  - Thermal status (Android Q+ only)
 *  - Location power save mode (Android P+ only)
 *  - Device in idle mode?
 *  - Device in power save mode?
 *  - Is device interactive? (Screen is in an "on" state)
 */
internal object PowerManagerSnapshot: ISnapshot {

    /**
     * These defaults stand if the service lookup yields anything other than a PowerManager, giving
     * null labels and false flags.
     */
    override fun capture(): ModelListWrapper<PowerManagerModel> {
        var locationPowerSaveMode: String? = null
        var isIdleMode = false
        var isInteractive = false
        var thermalStatus: String? = null
        var powerSaveMode = false
        val powerManager =
            MMECore.instance.appContext.getSystemService(Context.POWER_SERVICE)

        // The smart cast lets the helper calls and property reads below treat powerManager as a
        // PowerManager without an explicit cast.
        if (powerManager is PowerManager) {
            thermalStatus = getThermalStatus(powerManager)
            locationPowerSaveMode = getLocationPowerSaveMode(powerManager)
            isIdleMode = powerManager.isDeviceIdleMode
            powerSaveMode = powerManager.isPowerSaveMode
            isInteractive = powerManager.isInteractive
        }

        // Arguments are positional, so their order must match PowerManagerModel's constructor
        // parameters. Swapping the three Booleans would still compile but would mislabel them.
        return ModelListWrapper(
            listOf(
                PowerManagerModel(
                    thermalStatus,
                    locationPowerSaveMode,
                    isIdleMode,
                    powerSaveMode,
                    isInteractive
                )
            )
        )
    }

    override fun getSnapshotType(): Snapshots = Snapshots.POWER_MANAGER

    @TargetApi(Build.VERSION_CODES.Q)
    private fun getThermalStatus(powerManager: PowerManager): String? {
        // This runtime guard does the real work, because TargetApi only silences lint. Below
        // Android Q the method returns null before currentThermalStatus is read.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // THERMAL_STATUS_NONE itself has no branch and reaches the else label, as would any
            // status code not listed here.
            powerManager.currentThermalStatus.let { thermalStatus ->
                when (thermalStatus) {
                    PowerManager.THERMAL_STATUS_LIGHT -> "THERMAL_STATUS_LIGHT"
                    PowerManager.THERMAL_STATUS_MODERATE -> "THERMAL_STATUS_MODERATE"
                    PowerManager.THERMAL_STATUS_SEVERE -> "THERMAL_STATUS_SEVERE"
                    PowerManager.THERMAL_STATUS_CRITICAL -> "THERMAL_STATUS_CRITICAL"
                    PowerManager.THERMAL_STATUS_EMERGENCY -> "THERMAL_STATUS_EMERGENCY"
                    PowerManager.THERMAL_STATUS_SHUTDOWN -> "THERMAL_STATUS_SHUTDOWN"
                    else -> "THERMAL_STATUS_NONE"
                }
            }
        } else null
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun getLocationPowerSaveMode(powerManager: PowerManager): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // LOCATION_MODE_NO_CHANGE and any unlisted mode both reach the else label, so the
            // resulting string cannot tell them apart.
            powerManager.locationPowerSaveMode.let { locationMode ->
                when (locationMode) {
                    PowerManager.LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF -> "LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF"
                    PowerManager.LOCATION_MODE_ALL_DISABLED_WHEN_SCREEN_OFF -> "LOCATION_MODE_ALL_DISABLED_WHEN_SCREEN_OFF"
                    PowerManager.LOCATION_MODE_FOREGROUND_ONLY -> "LOCATION_MODE_FOREGROUND_ONLY"
                    PowerManager.LOCATION_MODE_THROTTLE_REQUESTS_WHEN_SCREEN_OFF -> "LOCATION_MODE_THROTTLE_REQUESTS_WHEN_SCREEN_OFF"
                    else -> "LOCATION_MODE_NO_CHANGE"
                }
            }
        } else null
    }
}
