/*
 * Reads the battery's current condition from the sticky battery-changed broadcast and returns it
 * as a single BatteryInfoModel inside a ModelListWrapper. capture() hands off to
 * captureBatteryInfo(), which pulls the numeric extras and the present and technology fields from
 * that broadcast. It turns the health, plug and status codes into readable names through the three
 * parse helpers. When no broadcast is available, every numeric field falls back to DEFAULT.
 */
package com.belnevio.sse.datacollection.snapshots

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.BatteryInfoModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper

object BatterySnapshot : ISnapshot {
    override fun capture(): IDataModel {
        return captureBatteryInfo()
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun captureBatteryInfo(): ModelListWrapper<BatteryInfoModel> {
        // Registering a null receiver returns the last sticky battery broadcast directly.

        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

        // The result can be null, and the null-safe reads below are what keep a missing broadcast
        // from throwing.
        val intent: Intent? = MMECore.instance.appContext
            .registerReceiver(null,iFilter)

        // DEFAULT (0) is used both when the intent is null and when an extra is absent, so these
        // two cases look the same downstream.
        val health: Int   = intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, DEFAULT) ?: DEFAULT
        // Level and scale are stored separately as raw strings and no percentage is computed here;
        // level 45 with scale 100 gives "45" and "100".
        val level: Int    = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, DEFAULT) ?: DEFAULT
        val plugged: Int  = intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, DEFAULT) ?: DEFAULT
        val scale: Int    = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, DEFAULT) ?: DEFAULT
        val status: Int   = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, DEFAULT) ?: DEFAULT
        // Temperature and voltage stay in BatteryManager's units, tenths of a degree Celsius and
        // millivolts, so 312 means 31.2 °C.
        val temp: Int     = intent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, DEFAULT) ?: DEFAULT
        val voltage: Int  = intent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, DEFAULT) ?: DEFAULT

        val extras = intent?.extras

        // Bundle.getBoolean returns false for a missing key, so present is false both with no
        // extras and with no such entry.
        val present          = extras?.getBoolean(BatteryManager.EXTRA_PRESENT) ?: false
        val technology      = extras?.getString(BatteryManager.EXTRA_TECHNOLOGY)

        val list = listOf<BatteryInfoModel>(
            BatteryInfoModel(
            health      = parseHealth(health),
            level       = level.toString(),
            plugged     = parsePlugged(plugged),
            present     = present.toString(),
            scale       = scale.toString(),
            status      = parseStatus(status),
            technology  = technology,
            temperature = temp.toString(),
            voltage     = voltage.toString())
        )

        // The list always holds exactly one model.
        return ModelListWrapper(list = list)
    }

    override fun getSnapshotType() : Snapshots {
        return Snapshots.BATTERY_INFO
    }

    /**
     * Zero matches none of the health or status constants listed below, so a missing value lands
     * in their UNKNOWN branches.
     */
    private const val DEFAULT : Int = 0

    @SuppressLint("InlineApi")
    private fun parseHealth(health: Int) : String {
        // Any code not listed here, including DEFAULT, is reported as BATTERY_HEALTH_UNKNOWN.
        return when(health) {
            BatteryManager.BATTERY_HEALTH_DEAD -> "BATTERY_HEALTH_DEAD"
            BatteryManager.BATTERY_HEALTH_GOOD -> "BATTERY_HEALTH_GOOD"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "BATTERY_HEALTH_OVERHEAT"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "BATTERY_HEALTH_OVER_VOLTAGE"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "BATTERY_HEALTH_UNSPECIFIED_FAILURE"
            else -> "BATTERY_HEALTH_UNKNOWN"
        }
    }

    private fun parsePlugged(plugged: Int) : String {
        // The literals 1 and 2 are compared directly; any other value, including DEFAULT 0, yields
        // BATTERY_NOT_PLUGGED.
        if (plugged == 1) return "BATTERY_PLUGGED_AC"
        if (plugged == 2) return "BATTERY_PLUGGED_USB"
        return "BATTERY_NOT_PLUGGED"
    }

    private fun parseStatus(status: Int) : String {
        // Unlisted codes, including DEFAULT, become BATTERY_STATUS_UNKNOWN.
        return when(status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "BATTERY_STATUS_CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "BATTERY_STATUS_DISCHARGING"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "BATTERY_STATUS_NOT_CHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> "BATTERY_STATUS_FULL"
            else -> "BATTERY_STATUS_UNKNOWN"
        }
    }

}
