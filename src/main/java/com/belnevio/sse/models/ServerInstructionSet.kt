/*
 * Holds a server response as immutable data that Gson fills, with SerializedName mapping
 * snake_case JSON keys onto properties for log settings, replay detection and license
 * entitlements.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

internal data class ServerInstructionSet(val settings: Settings, val license: License) {

    internal data class Settings(
        @SerializedName("disabled_logs") val disabledLogs: List<String>,
        @SerializedName("replay_detection") val replayDetection: ReplayDetection,
        @SerializedName(
            "sdk_debug_logging_state_enabled"
        ) val sdkDebugLoggingStateEnabled: Boolean
    )

    /**
     * Both Long fields here and in License are kept raw, with no unit or conversion applied in
     * this class.
     */
    internal data class ReplayDetection(
        val status: String, @SerializedName("threshold_time") val thresholdTime: Long
    )

    internal data class License(
        val entitlements: List<String>, @SerializedName("expiration_date") val expirationDate: Long
    )
}
