/*
 * Holds anti-replay header values, and Gson annotations bind each property to its JSON key.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

data class HeaderDataAntiReplay(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("time") val time: String,
    @SerializedName("messageId-history") val messageIdhistory: String = "N/A"
) {
    override fun toString(): String {
        return "HeaderDataAntiReplay(messageId=$messageId, time=$time, messageIdhistory=$messageIdhistory)"
    }
}
