/*
 * Holds the header metadata of an encrypted payload as a Gson-mapped record: public keys, an
 * optional wrapped symmetric key, IV, digests, and algorithm labels defaulting to RSAES-OAEP,
 * AES-256-GCM and BASE64. The companion keeps mutable static values shared by every instance.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each annotated property from the given JSON key, so bodyMd maps to "body-md", while
 * broadcastMessage and broadcastKey use their property names.
 */
data class HeaderDataCrypto(
    @SerializedName("peerEncPubkey") val peerEncPubkey: Array<String>,
    @SerializedName("signingPubkey") val signingPubkey: String,
    @SerializedName("wrappedSymEnckey") val wrappedSymEnckey: String? = null,
    @SerializedName("iv") val iv: String,
    @SerializedName("body-md") val bodyMd: String,
    @SerializedName("antiTamper-md") val antiTamperMd: String = "N/A",
    @SerializedName("antiTamperMode") val antiTamperMode: String = "N/A",
    @SerializedName("asym") val asym: String = "RSAES-OAEP",
    @SerializedName("sym") val sym: String = "AES-256-GCM",
    @SerializedName("encode") val encode: String = "BASE64",
    @SerializedName("wrappedSymIntegKey") val wrappedSymIntegKey: String = "N/A",
    val broadcastMessage: Boolean = false,
    val broadcastKey: String? = null){
    // Shared counters and constants used by the accessors' opaque arithmetic checks.
    companion object {
        @JvmField
        var flowSeedA = 1
        /**
         * Starts at 0 and, as a public static field, can be reassigned by any caller.
         */
        @JvmField
        var flowGuard = constZero()
        @JvmField
        var flowModulus = constTwo()

        /**
         * Evaluated once at class initialisation as 22 + 38 = 60.
         */
        @JvmField
        var flowSeedB = constTwentyTwo() + 38

        @JvmStatic
        fun constOne(): Int = 1
        @JvmStatic
        fun constTwo(): Int = 2
        @JvmStatic
        fun constZero(): Int = 0
        @JvmStatic
        fun constTwentyTwo(): Int = 22
    }
}
