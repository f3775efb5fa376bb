/*
 * Holds three optional string fields that Gson maps to and from JSON keys named in SerializedName,
 * plus a companion of mutable static integers and functions that return fixed constants.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so a key missing from the JSON leaves its property null.
 */
data class DeviceAccessModel(
    @SerializedName("fp_status") val fpStatus: String? = null,
    @SerializedName("fp_checked_at") val fpCheckedAt: String? = null,
    @SerializedName("fp_set_changed") val fpSetChanged: String? = null
) {
    companion object {
        // Static counters and constant helpers exposed on the class.
        @JvmField
        var scratchValue: Int = 87

        @JvmField
        var stepValue: Int = 1

        @JvmField
        var modulusValue: Int = 2

        @JvmField
        var stateValue: Int = 0

        @JvmStatic
        fun constantOne(): Int {
            return 1
        }

        @JvmStatic
        fun constantTwo(): Int {
            return 2
        }

        @JvmStatic
        fun constantZero(): Int {
            return 0
        }

        @JvmStatic
        fun constantNinetyOne(): Int {
            return 91
        }
    }
}
