/*
 * Holds a permission name and its granted flag, which Gson reads from the is_granted key, plus
 * shared integers seeded from small constant functions.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.google.gson.annotations.SerializedName

data class PermissionModel(

    val permission: String,

    @SerializedName("is_granted")
    val isGranted: Boolean
) {
    // Shared integer state and constant helpers
    companion object {
        @JvmField var stateStepOne = 1; @JvmField var stateStepTwo = constantZero(); @JvmField var stateStepThree = constantNinetySix() + constantOne(); @JvmField var stateModulus = constantTwo()
        @JvmStatic fun constantTwo() = 2

        @JvmStatic fun constantNinetySix() = 97 - 1

        @JvmStatic fun constantOne() = 1

        @JvmStatic fun constantZero() = 2 - 2
    }
}
