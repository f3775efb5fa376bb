/*
 * Holds a payload string, its digest and a gzip flag, bound to JSON keys through Gson's
 * SerializedName annotations.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

data class PayloadHeader(

    @SerializedName("data")
    var data: String,
    @SerializedName("digest")
    var digest: String,
    @SerializedName("gzip")
    var gzip: Boolean = false
) {

    /**
     * Includes the full data string, so logging this object prints the whole payload.
     */
    override fun toString(): String {
        return "PayloadHeader(data=$data, digest=$digest, gzip=$gzip)"
    }


}
