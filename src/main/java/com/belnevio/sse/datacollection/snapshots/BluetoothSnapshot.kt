/*
 * Collects the Bluetooth adapter's name, state, scan mode, flags, bonded devices and
 * discoverability settings into one BluetoothInfoModel inside a ModelListWrapper.
 * captureBluetoothInfo() first checks a permission set that depends on the SDK level. It then
 * reads the adapter and maps its state and scan-mode codes to text through getState and
 * getScanMode. It returns an empty wrapper when the permissions are not granted, when there is no
 * adapter, or when reading throws.
 */
package com.belnevio.sse.datacollection.snapshots

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.os.Build
import android.provider.Settings

import androidx.core.content.getSystemService

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.BluetoothInfoModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionsGranted
import com.belnevio.sse.ext.toInBoolean

object BluetoothSnapshot : ISnapshot {

    override fun capture(): IDataModel {
        return captureBluetoothInfo()
    }

    override fun getSnapshotType() : Snapshots {
        return Snapshots.BLUETOOTH_INFO
    }

    fun captureBluetoothInfo(): ModelListWrapper<BluetoothInfoModel> {
        val context = MMECore.instance.appContext
        val listBt = ArrayList<BluetoothInfoModel>()

        // On SDK S and above the check uses BLUETOOTH_SCAN and BLUETOOTH_CONNECT, and below it
        // uses BLUETOOTH_ADMIN and BLUETOOTH.
        if (context.permissionsGranted(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                else
                    listOf(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH))){
            try {
                // With no BluetoothManager or no adapter, this returns early with the still-empty
                // list.
                val adapter = context.getSystemService<BluetoothManager>()?.adapter ?: return ModelListWrapper(listBt)

                val btInfo = BluetoothInfoModel(
                    name = adapter.name,
                    state = getState(adapter.state),
                    scanMode = getScanMode(adapter.scanMode),
                    isEnabled = adapter.isEnabled.toInBoolean(),
                    isDiscovering = adapter.isDiscovering.toInBoolean(),
                    pairedDevices = adapter.bondedDevices.toString(),
                    discoverability = Settings.System.getString(context.contentResolver, Settings.System.BLUETOOTH_DISCOVERABILITY),
                    discoverableTimeout = Settings.System.getString(context.contentResolver, Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT),
                )

                // Adding is the last step in the try, so an exception in any read above leaves the
                // list empty.
                listBt.add(btInfo)
            } catch (e: Exception) { e.bio() }
        }
        return ModelListWrapper(listBt)
    }

    private fun getScanMode(scanMode: Int) : String {
        // Scan modes outside the three listed map to "OTHER".
        return when(scanMode){
            BluetoothAdapter.SCAN_MODE_NONE -> "NONE"
            BluetoothAdapter.SCAN_MODE_CONNECTABLE -> "CONNECTABLE"
            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE -> "CONNECTABLE_DISCOVERABLE"
            else -> "OTHER"
        }
    }

    private fun getState(state: Int) : String {
        // Codes not matched here map to "OTHER"; the turning states use a space, as in "TURNING
        // OFF".
        return when(state){
            BluetoothAdapter.STATE_CONNECTED -> "CONNECTED"
            BluetoothAdapter.STATE_CONNECTING -> "CONNECTING"
            BluetoothAdapter.STATE_DISCONNECTED -> "DISCONNECTED"
            BluetoothAdapter.STATE_DISCONNECTING -> "DISCONNECTING"
            BluetoothAdapter.STATE_OFF -> "OFF"
            BluetoothAdapter.STATE_ON -> "ON"
            BluetoothAdapter.STATE_TURNING_OFF -> "TURNING OFF"
            BluetoothAdapter.STATE_TURNING_ON -> "TURNING ON"
            else -> "OTHER"
        }
    }
}
