package com.belnevio.sse.datacollection.snapshots

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import com.belnevio.MMEConstants
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.DeviceInfoModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionGranted

internal object DeviceInfoSnapshotFull : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.DEVICE_INFO

    override fun capture(): ModelListWrapper<DeviceInfoModel> {
        // Query the device info
        val models = mutableListOf<DeviceInfoModel>()
        // Only the first model is extended; a null or empty base snapshot yields an empty wrapper.
        val deviceInfoSnapshot = DeviceInfoSnapshot.capture() /* ModelListWrapper<DeviceInfoModel> */

        // Query for phone state information
        if (deviceInfoSnapshot?.isNotEmpty() == true) {
            val deviceInfo = deviceInfoSnapshot[0]

            val (subscriberNumber, simNumber) = getDeviceInfo()

            models.add(
                // DeviceInfoModel, but this time with the phone numbers set for the full capture
                deviceInfo.copy(
                    // Full capture versions of the device info
                    cellNumber = subscriberNumber,
                    cellNumber2 = simNumber
                )
            )
        }

        return ModelListWrapper(models)
    }

    private fun getDeviceInfo(): Pair<String?, String?> {
        // True only when the PHONE_STATE disclosure is explicitly set to false
        val hasPhoneStateDisclosure =
            ApiCoreImpl.disclosureMap?.run {
                // A null map or a missing key leaves this false, so numbers are still read.
                this[MMEConstants.DISCLOSURES.PHONE_STATE] == false
            } ?: false

        // Numbers are only read when the disclosure is not disabled
        val config = !hasPhoneStateDisclosure

        //if there is no READ_PHONE_STATE permission granted
        if (!MMECore.instance.appContext.permissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null to null
        }

        if (config) {
            try {
                // Pull the simNumber and subscriberNumber (line number) if we have it
                return getNumbersFromSubscription() ?: getNumbersFromTelephony()
            } catch (e: Exception) {
                // Any exception is passed to bio() and both numbers end up null; capture still
                // returns the model.
                e.bio()
            }
        }

        return null to null
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @SuppressLint("MissingPermission")
    private fun getNumbersFromSubscription(): Pair<String?, String?>? {
        return MMECore.instance.appContext
            .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
            .let { (it as? SubscriptionManager) }
            ?.activeSubscriptionInfoList?.run {
                if (this.isEmpty()) {
                    // This returns from getNumbersFromSubscription itself, not just the lambda, so
                    // the caller falls back.
                    return null
                }
                this[0].number to
                        this.getOrNull(1)?.number
            }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getNumbersFromTelephony(): Pair<String?, String?> {
        val context = MMECore.instance.appContext

        // Below API 26 the READ_PHONE_STATE check done earlier is the only gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, the line1 number requires READ_PHONE_NUMBERS
            if (!context.permissionGranted(Manifest.permission.READ_PHONE_NUMBERS)) {
                return null to null
            }
        }

        val manager = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)

        // This path never supplies a sim number.
        return manager?.line1Number to null
    }

}
