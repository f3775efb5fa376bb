/*
 * Holds power state (thermal status, location power-save mode, idle, power-save and interactive
 * flags) for Gson, which maps each property to its snake_case JSON key. cast() delegates to
 * castToModel(), which returns this same instance; both may overwrite the shared companion fields,
 * but the returned object never depends on them.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

data class PowerManagerModel(
    @SerializedName("thermal_status")
    val thermalStatus: String? = null,
    @SerializedName("location_power_save_mode")
    val locationPowerSaveMode: String? = null,
    @SerializedName("is_device_idle")
    val isDeviceIdle: Boolean = false,
    @SerializedName("is_power_save_mode")
    val isPowerSaveMode: Boolean = false,
    @SerializedName("is_interactive")
    val isInteractive: Boolean = false
) : IDataModel {


    // Shared state updated by cast() and castToModel()
    companion object {
        @JvmField
        var counter = 48
        @JvmField
        var modulus = 2
        @JvmField
        var remainder = 0
        @JvmField
        var step = 1

        @JvmStatic
        fun getZero(): Int {
            return 0
        }

        @JvmStatic
        fun getOne(): Int {
            return 1
        }

        @JvmStatic
        fun getTwo(): Int {
            return 2
        }

        @JvmStatic
        fun getSeven(): Int {
            return 7
        }
    }

    override fun cast(): IDataModel {
        val model = castToModel()
        // With the defaults (step 1, counter 48, modulus 2), (1+48)*48 = 2352 is even, so neither
        // branch runs while step stays 1.
        if ((step + counter) * counter % modulus != getZero()) {
            counter = getSeven()
            remainder = 30
        }
        if ((step + counter) * counter % modulus != 0) {
            counter = getSeven()
            remainder = 12
        }
        return model
    }

    fun castToModel(): PowerManagerModel {
        val z3 = getSeven()
        val z2 = getSeven() + step
        // With step 1, z2 is 8 and 7*8 % 2 is 0, matching the default remainder of 0.
        if (getSeven() * z2 % getTwo() != remainder) {
            counter = 43
            remainder = 74
        }
        if ((getOne() + z3) * z3 % modulus != 0) {
            counter = getSeven()
            remainder = 10
        }
        return this
    }
}
