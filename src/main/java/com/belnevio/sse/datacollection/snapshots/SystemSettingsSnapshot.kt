/*
 * Collects a fixed set of device preferences into one SystemSettingsModel and wraps it in a
 * one-element ModelListWrapper to fit the ISnapshot contract. capture() forwards to
 * captureSystemSettings(). That method reads each value at call time through the application
 * context's ContentResolver, from the Global, System and Secure settings tables, and adds the
 * external storage state. MMECore.instance must already hold an appContext, and nothing is cached
 * between captures.
 */
package com.belnevio.sse.datacollection.snapshots

import android.os.Environment
import android.provider.Settings

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.SystemSettingsModel

internal object SystemSettingsSnapshot : ISnapshot {

    override fun getSnapshotType(): Snapshots {
        return Snapshots.SYSTEM_SETTINGS
    }

    /**
     * Widens the typed wrapper to IDataModel; callers needing the typed list can call
     * captureSystemSettings() directly.
     */
    override fun capture(): IDataModel {
        return captureSystemSettings()
    }

    fun captureSystemSettings(): ModelListWrapper<SystemSettingsModel> {
        // Fetched on every capture rather than stored in the object, so the current MMECore
        // context is the one used.
        val appContext = MMECore.instance.appContext
        // Arguments are positional, so their order must match SystemSettingsModel's constructor
        // parameters one for one; inserting or moving a read shifts every later field. Each
        // Settings getString call yields null when the key has no stored value, so the model must
        // accept nulls. end_button_behavior is read by its literal key rather than a Settings
        // constant, and the storage entry is the state string from Environment, not a settings
        // row.
        return ModelListWrapper(
            listOf(
                SystemSettingsModel(
                    Settings.Global.getString(appContext.contentResolver, Settings.Global.WAIT_FOR_DEBUGGER),
                    Settings.Global.getString(appContext.contentResolver, Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON),
                    Settings.System.getString(appContext.contentResolver, Settings.System.ACCELEROMETER_ROTATION),
                    Settings.System.getString(appContext.contentResolver, Settings.System.DTMF_TONE_TYPE_WHEN_DIALING),
                    Settings.System.getString(appContext.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING),
                    Settings.System.getString(appContext.contentResolver, "end_button_behavior"),
                    Settings.System.getString(appContext.contentResolver, Settings.System.FONT_SCALE),
                    Settings.System.getString(appContext.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED),
                    Settings.System.getString(appContext.contentResolver, Settings.System.MODE_RINGER_STREAMS_AFFECTED),
                    Settings.System.getString(appContext.contentResolver, Settings.System.NOTIFICATION_SOUND),
                    Settings.System.getString(appContext.contentResolver, Settings.System.MUTE_STREAMS_AFFECTED),
                    Settings.System.getString(appContext.contentResolver, Settings.System.RINGTONE),
                    Settings.System.getString(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS),
                    Settings.System.getString(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE),
                    Settings.System.getString(appContext.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT),
                    Settings.System.getString(appContext.contentResolver, Settings.System.SOUND_EFFECTS_ENABLED),
                    Settings.System.getString(appContext.contentResolver, Settings.System.TEXT_AUTO_CAPS),
                    Settings.System.getString(appContext.contentResolver, Settings.System.TEXT_AUTO_PUNCTUATE),
                    Settings.System.getString(appContext.contentResolver, Settings.System.TEXT_AUTO_REPLACE),
                    Settings.System.getString(appContext.contentResolver, Settings.System.TEXT_SHOW_PASSWORD),
                    Settings.System.getString(appContext.contentResolver, Settings.System.TIME_12_24),
                    Settings.System.getString(appContext.contentResolver, Settings.System.VIBRATE_ON),
                    Settings.System.getString(appContext.contentResolver, Settings.System.VIBRATE_WHEN_RINGING),
                    Environment.getExternalStorageState(),
                    Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
                )
            )
        )
    }
}
