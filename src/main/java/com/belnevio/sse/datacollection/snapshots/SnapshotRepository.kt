/*
 * Maps each Snapshots enum entry to the singleton snapshot object that handles it, lists every
 * such object, and finds an enum entry from its client log name. Each target is a Kotlin object,
 * so every call returns the same shared instance, and any state those objects hold is seen by all
 * callers. get and getAll name the same 26 objects, but only get is checked by the compiler
 * against the enum.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.ISnapshotRepository
import com.belnevio.sse.datacollection.snapshots.finance.AppDataUsageSnapshot
import com.belnevio.sse.datacollection.snapshots.finance.AppInstallationInfoSnapshot
import com.belnevio.sse.datacollection.snapshots.finance.ManifestSeveritySnapshot

internal object SnapshotRepository : ISnapshotRepository {
    //region Snapshot

    override fun get(snapshot: Snapshots): ISnapshot {
            // The when covers every Snapshots entry, so adding an enum value breaks the build
            // until a branch is added here.
            return when (snapshot) {
                Snapshots.ACCELEROMETER -> AccelerometerSnapshot
                Snapshots.APP_ACTIVITY -> AppActivitySnapshot
                Snapshots.APP_DATA_USAGE -> AppDataUsageSnapshot
                Snapshots.APP_INSTALLED_LIST -> AppInstallationInfoSnapshot
                Snapshots.AUGMENTED_DEVICE_INFO -> AugmentedDeviceInfoSnapshot
                Snapshots.BATTERY_INFO -> BatterySnapshot
                Snapshots.BLUETOOTH_INFO -> BluetoothSnapshot
                Snapshots.CAMERA_INFO -> CameraSnapshot
                Snapshots.DEVICE_ACCESS -> DeviceAccessSnapshot
                Snapshots.DEVICE_INFO -> DeviceInfoSnapshotFull
                Snapshots.GPS -> GpsSnapshot
                Snapshots.GPS_POLLING -> GpsPollingSnapshot
                Snapshots.GRANTED_PERMISSIONS -> GrantedPermissionsSnapshot
                Snapshots.MALWARE -> MalwareSnapshot
                Snapshots.MANIFEST_SEVERITY -> ManifestSeveritySnapshot
                Snapshots.NETWORK_DATA_USAGE -> NetDataUsageSnapshot
                Snapshots.POWER_MANAGER -> PowerManagerSnapshot
                Snapshots.ROOT -> RootSnapshot
                Snapshots.ROOT_DEEP -> DeepRootSnapshot
                Snapshots.SCREEN -> ScreenInfoSnapshot
                Snapshots.SPOOF_HISTORY -> SpoofHistorySnapshot
                Snapshots.SYSTEM_SETTINGS -> SystemSettingsSnapshot
                Snapshots.TELEPHONY_INFO -> TelephonyInfoSnapshotStl
                Snapshots.WHITEBOX_POLICY -> WhiteboxPolicySnapshot
                Snapshots.WIFI_CONNECTION -> WifiConnectionSnapshot
                Snapshots.WIFI_NEIGHBORS -> WifiNeighborsSnapshot
            }
        }
    //endregion

    //region All Snapshots
    @Suppress("UNCHECKED_CAST")
    override fun getAll(): List<ISnapshot> {
        // This list is not tied to the enum, so a snapshot added to get must also be added here by
        // hand or it will be left out of getAll. listOf builds a new read-only list on each call,
        // ordered as written here rather than by the enum.
        return listOf(
            AccelerometerSnapshot,
            AppActivitySnapshot,
            AppDataUsageSnapshot,
            AppInstallationInfoSnapshot,
            AugmentedDeviceInfoSnapshot,
            BatterySnapshot,
            BluetoothSnapshot,
            CameraSnapshot,
            DeviceAccessSnapshot,
            DeviceInfoSnapshotFull,
            GpsSnapshot,
            GpsPollingSnapshot,
            GrantedPermissionsSnapshot,
            MalwareSnapshot,
            ManifestSeveritySnapshot,
            NetDataUsageSnapshot,
            PowerManagerSnapshot,
            RootSnapshot,
            DeepRootSnapshot,
            SpoofHistorySnapshot,
            ScreenInfoSnapshot,
            SystemSettingsSnapshot,
            TelephonyInfoSnapshotStl,
            WhiteboxPolicySnapshot,
            WifiConnectionSnapshot,
            WifiNeighborsSnapshot
        )
    }

    /**
     * Compares clientLogName by exact, case-sensitive string equality and returns null when no
     * entry matches.
     */
    override fun snapshotFromClientName(clientName: String): Snapshots? {
        // Scans in enum declaration order and returns on the first match, so if two entries shared
        // a clientLogName the earlier one would always win. values() builds a new array on each
        // call.
        Snapshots.values().forEach {
            if(it.clientLogName == clientName) return it
        }
        return null
    }

    //endregion
}
