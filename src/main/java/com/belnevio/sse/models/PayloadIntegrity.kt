package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

/**
 * JSON keys come from SerializedName, so renaming properties leaves the wire format unchanged.
 */
data class PayloadIntegrity(
    @SerializedName("signature") var signature: String,

    // "N/A" is a placeholder when no message authentication code is supplied
    @SerializedName("messageAuthenticationCode") val messageAuthenticationCode: String = "N/A",
    @SerializedName("type") var type: String = "signature"
)
