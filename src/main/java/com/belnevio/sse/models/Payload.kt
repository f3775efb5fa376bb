/*
 * Holds an encrypted body string with its header and integrity objects, mapped to matching JSON
 * keys through Gson annotations.
 */
package com.belnevio.sse.models

import com.google.gson.annotations.SerializedName

data class Payload(
    @SerializedName("encryptedBody")
    var encryptedBody: String,

    @SerializedName("header")
    var header: PayloadHeader,

    @SerializedName("integrity")
    var integrity: PayloadIntegrity
)
