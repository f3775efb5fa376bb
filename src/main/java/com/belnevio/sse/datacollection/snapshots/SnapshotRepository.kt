package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.ISnapshotRepository
import com.belnevio.sse.datacollection.snapshots.finance.AppDataUsageSnapshot
import com.belnevio.sse.datacollection.snapshots.finance.AppInstallationInfoSnapshot
import com.belnevio.sse.datacollection.snapshots.finance.ManifestSeveritySnapshot

/**
 * Single shared instance mapping Snapshots keys to snapshot singletons.
 */
internal object SnapshotRepository : ISnapshotRepository {
    //region Snapshot

    @Suppress("UNCHECKED_CAST")
    override fun <T : IDataModel<T>> get(snapshot: Snapshots): ISnapshot<T> {
            // The cast to ISnapshot<T> is unchecked and erased at runtime, so a caller that picks
            // a T not matching the snapshot's model will only fail later, where the result is
            // used. The when covers every Snapshots entry, so adding an enum value breaks the
            // build until a branch is added here.
            return when (snapshot) {
                Snapshots.ACCELEROMETER -> AccelerometerSnapshot as ISnapshot<T>
                Snapshots.APP_ACTIVITY -> AppActivitySnapshot as ISnapshot<T>
                Snapshots.APP_DATA_USAGE -> AppDataUsageSnapshot as ISnapshot<T>
                Snapshots.APP_INSTALLED_LIST -> AppInstallationInfoSnapshot as ISnapshot<T>
                Snapshots.AUGMENTED_DEVICE_INFO -> AugmentedDeviceInfoSnapshot as ISnapshot<T>
                Snapshots.BATTERY_INFO -> BatterySnapshot as ISnapshot<T>
                Snapshots.BLUETOOTH_INFO -> BluetoothSnapshot as ISnapshot<T>
                Snapshots.CAMERA_INFO -> CameraSnapshot as ISnapshot<T>
                Snapshots.DEVICE_ACCESS -> DeviceAccessSnapshot as ISnapshot<T>
                Snapshots.DEVICE_INFO -> DeviceInfoSnapshotFull as ISnapshot<T>
                Snapshots.GPS -> GpsSnapshot as ISnapshot<T>
                Snapshots.GPS_POLLING -> GpsPollingSnapshot as ISnapshot<T>
                Snapshots.GRANTED_PERMISSIONS -> GrantedPermissionsSnapshot as ISnapshot<T>
                Snapshots.MALWARE -> MalwareSnapshot as ISnapshot<T>
                Snapshots.MANIFEST_SEVERITY -> ManifestSeveritySnapshot as ISnapshot<T>
                Snapshots.NETWORK_DATA_USAGE -> NetDataUsageSnapshot as ISnapshot<T>
                Snapshots.POWER_MANAGER -> PowerManagerSnapshot as ISnapshot<T>
                Snapshots.ROOT -> RootSnapshot as ISnapshot<T>
                Snapshots.ROOT_DEEP -> DeepRootSnapshot as ISnapshot<T>
                Snapshots.SCREEN -> ScreenInfoSnapshot as ISnapshot<T>
                Snapshots.SPOOF_HISTORY -> SpoofHistorySnapshot as ISnapshot<T>
                Snapshots.SYSTEM_SETTINGS -> SystemSettingsSnapshot as ISnapshot<T>
                Snapshots.TELEPHONY_INFO -> TelephonyInfoSnapshotFull as ISnapshot<T>
                Snapshots.WHITEBOX_POLICY -> WhiteboxPolicySnapshot as ISnapshot<T>
                Snapshots.WIFI_CONNECTION -> WifiConnectionSnapshot as ISnapshot<T>
                Snapshots.WIFI_NEIGHBORS -> WifiNeighborsSnapshot as ISnapshot<T>
            }
        }
    //endregion

    //region All Snapshots
    @Suppress("UNCHECKED_CAST")
    override fun getAll(): List<ISnapshot<*>> {
        // This list is kept by hand and nothing ties it to the get branches. A snapshot added
        // there must also be added here or getAll will silently skip it. The order differs
        // slightly from get (SpoofHistory comes before Screen), so callers should not depend on
        // list order matching the enum.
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
            TelephonyInfoSnapshotFull,
            WhiteboxPolicySnapshot,
            WifiConnectionSnapshot,
            WifiNeighborsSnapshot
        )
    }

    /**
     * This is a linear scan over all enum values. It returns the first entry whose clientLogName
     * equals clientName exactly, and is case-sensitive. If no entry matches, including an empty
     * name, it returns null. If two entries shared a name, the one declared earlier would always
     * win.
     */
    override fun snapshotFromClientName(clientName: String): Snapshots? {
        Snapshots.values().forEach {
            if(it.clientLogName == clientName) return it
        }
        return null
    }

    //endregion
}
