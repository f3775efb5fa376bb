/*
 * Pairs a JSON "type" string with an optional payload for Gson, serialized under the keys given by
 * @SerializedName, and exposes companion values to Java as statics.
 */
package com.belnevio.sse.models.appobjects

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.models.IAppObjectData
import com.belnevio.sse.models.IApplicationObject

/**
 * As a data class, equality, hashing and copy() cover only type and data; companion fields play no
 * part.
 */
data class ApplicationObject(
    @SerializedName("type") override var type: String,
    @SerializedName("data") var data: IAppObjectData? = null
) : IApplicationObject{

    companion object {
        @JvmField
        var guardDivisor: Int = 2

        @JvmField
        var scratchState: Int = 14

        @JvmField
        var scratchMark: Int = 0

        @JvmField
        var scratchFactor: Int = 1

        @JvmStatic
        fun getThirtyFour(): Int {
            return 34
        }

        @JvmStatic
        fun getZero(): Int {
            return 0
        }

        @JvmStatic
        fun getTwo(): Int {
            return 2
        }

        @JvmStatic
        fun getOne(): Int {
            return 1
        }
    }
}
