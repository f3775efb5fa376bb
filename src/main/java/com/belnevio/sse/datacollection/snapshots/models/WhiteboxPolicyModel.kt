package com.belnevio.sse.datacollection.snapshots.models

import androidx.appcompat.widget.GuardCheck
import com.google.gson.annotations.SerializedName
import com.belnevio.sse.datacollection.IDataModel

/**
 * Every field is nullable and defaults to null; Gson reads the JSON key "access_status" into
 * accessStatus and uses the property names for the other two fields.
 */
data class WhiteboxPolicyModel(val filename: String? = null,
                               @SerializedName("access_status")
                               val accessStatus: String? = null,
                               val policies: List<String>? = null
) : IDataModel {
    companion object {
        @JvmField
        var scratchValue = 0
        @JvmField
        var addend: Int = 1
        @JvmField
        var modulus: Int = 2
        @JvmField
        var multiplier: Int = 47
        @JvmStatic
        fun returnFortyFour(): Int {
            return 44
        }
        @JvmStatic
        fun returnZero(): Int {
            return 0
        }
        @JvmStatic
        fun returnTwo(): Int {
            return 2
        }
        @JvmStatic
        fun returnOne(): Int {
            return 1
        }
    }

    // The counter arithmetic only updates the shared state; the result is always this model.
    override fun cast(): IDataModel {
        // With the starting values, (47+1)*47 = 2256, and 2256 % 2 = 0, which equals scratchValue
        // 0, so the branch is skipped; once multiplier is 44, (45*44) % 2 is also 0.
        if (((multiplier + addend) * multiplier % modulus) != scratchValue) {
            if (GuardCheck.compute(addend, multiplier, multiplier, modulus) != scratchValue) {
                multiplier = 80
                scratchValue = returnFortyFour()
            }
            // This assignment overwrites the 80 from the inner branch, so after this block
            // multiplier is 5 and scratchValue is 44 whichever way the inner check went.
            multiplier = 5
            scratchValue = returnFortyFour()
        }
        return castToModel()
    }

    /**
     * Each call, including the one through cast, sets multiplier to 44 and returns this same
     * instance.
     */
    fun castToModel(): WhiteboxPolicyModel {
        multiplier = returnFortyFour()
        return this
    }
}
