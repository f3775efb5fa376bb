/*
 * Describes one certificate read through Gson, whose SerializedName annotations map snake_case
 * JSON keys onto these properties. The dates stay raw strings, and Serializable lets instances
 * pass through Java serialization.
 */
package com.obrito.plugin

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Certificate(
    @SerializedName("expiration_date")
    var expirationDate: String = "",
    @SerializedName("issued_value")
    var issuedValue: Int = 0,
    @SerializedName("redeemed_value")
    var redeemedValue: Int = 0,
    @SerializedName("current_value")
    var currentValue: Int = 0,
    var id: String = "",
    var pin: String = "",
    @SerializedName("issued_date")
    var issuedDate: String = "",
    var status: String = ""
) : Serializable
