/*
 * Holds one snapshot of Bluetooth adapter values as strings, with Gson SerializedName keys giving
 * the snake_case JSON names. Its cast() runs parity checks on the companion counters, rewrites
 * counter and returns the same instance.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

data class BluetoothInfoModel (
    val name: String,
    @Deprecated("This is never collected anymore, see if we can remove it") val address: String? = null,
    val state:String,
    @SerializedName("scan_mode") val scanMode:String,
    @SerializedName("is_enabled") val isEnabled:String,
    @SerializedName("is_discovering") val isDiscovering:String,
    @SerializedName("paired_devices") val pairedDevices:String?,
    @SerializedName("bluetooth_discoverability") val discoverability:String?,
    @SerializedName("bluetooth_discoverability_timeout") val discoverableTimeout:String?): IDataModel {

            // Shared counters that cast() checks and updates.
            companion object {
                @JvmField var stepSize = getOne()
                @JvmField var counter = 87
                @JvmField var divisor = getTwo()
                @JvmField var expectedResult = getZero()

                private fun getZero(): Int {
                    return 0
                }

                private fun getOne(): Int {
                    return 1
                }

                private fun getTwo(): Int {
                    return 2
                }

                private fun getEightyOne(): Int {
                    return 81
                }

            }

    override  fun cast(): BluetoothInfoModel {
            // With stepSize 1 and divisor 2, the product of two consecutive integers is even, so
            // the remainder is 0; for counter 87, 88*87 = 7656 gives 0 and the branch is skipped.
            if ((stepSize + counter) * counter % divisor != 0) {
                counter = 22
                expectedResult = getEightyOne()
            }
            // expectedResult stays 0 unless the first branch set it to 81.
            if ((stepSize + counter) * counter % divisor != expectedResult) {
                counter = getEightyOne()
                expectedResult = getEightyOne()
            }
        counter = 32
// apply returns this same model, and its block leaves counter at 81 after every call, replacing
// the 32 set above.
return apply { counter = getEightyOne() }
    }
}
