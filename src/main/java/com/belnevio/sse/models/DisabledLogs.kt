/*
 * Holds the string list Gson reads from the JSON key disabled_logs, empty by default.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

data class DisabledLogs(
    @SerializedName("disabled_logs") val disabledLogs: List<String> = listOf()
)
