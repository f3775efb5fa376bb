/*
 * Gson maps the JSON keys "antiReplay" and "crypto" onto the two header sections; the companion
 * adds static integer fields and fixed-value functions for Java callers.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

data class HeaderData(
    @SerializedName("antiReplay")
    val headerDataAntiReplay : HeaderDataAntiReplay,
    @SerializedName("crypto")
    val headerDataCrypto :HeaderDataCrypto
)
{

    // Public static integer state and constant helpers kept on the model class.
    companion object {
        @JvmField
        var predicateResult = 0
        @JvmField
        var predicateModulus = 2
        @JvmField
        var predicateSeed = 86
        @JvmField
        var predicateStep = 1

        @JvmStatic
        fun reseedValue(): Int {
            return 55
        }
        @JvmStatic
        fun stepValue(): Int {
            return 1
        }
    }

}
