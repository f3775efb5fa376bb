/*
 * Holds an application object's type string and its AndroidMessageDigestContainer payload, which
 * Gson maps to the JSON field "data".
 */
package com.belnevio.sse.models.appobjects

import com.google.gson.annotations.SerializedName
import com.belnevio.sse.models.AndroidMessageDigestContainer
import com.belnevio.sse.models.IApplicationObject

data class AmdApplicationObject(
        override var type: String,
        @SerializedName("data")
        var data: AndroidMessageDigestContainer
) : IApplicationObject {
    /**
     * Renders the payload through its own toString.
     */
    override fun toString(): String {
        return "AmdApplicationObject(type=$type, data=$data)"
    }
}
