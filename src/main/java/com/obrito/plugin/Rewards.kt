/*
 * Models a rewards summary decoded by Gson. Annotated properties take snake_case keys, while
 * totalAvailableCertificateDollars and the four lists, which carry no annotation, match by their
 * own names.
 */
package com.obrito.plugin

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and absent keys keep
 * zero, empty or empty-list values. correctedBalance has no backing field, so Gson skips it and
 * each read reflects the current vars.
 */
data class Rewards(
    @SerializedName("current_balance")
    var currentBalance: Int = 0,
    @SerializedName("current_balance_denomination")
    var currentBalanceDenomination: String = "",
    @SerializedName("certificate_threshold_denomination")
    var certificateThresholdDenomination: String = "",
    @SerializedName("certificate_threshold")
    var certificateThreshold: Int = 0,
    @SerializedName("amount_to_next_certificate_denomination")
    var amountToNextCertificateDenomination: String = "",
    @SerializedName("amount_to_next_certificate")
    var amountToNextCertificate: Int = 0,
    @SerializedName("percent_to_next_reward")
    var percentToNextReward: Int = 0,
    var totalAvailableCertificateDollars: Int = 0,
    @SerializedName("yearly_cashback_total")
    var yearlyCashBackTotal: Int = 0,
    var redeemableCertificates: List<Certificate> = ArrayList(),
    var redeemedCertificates: List<Certificate> = ArrayList(),
    var expiredCertificates: List<Certificate> = ArrayList(),
    var categories: List<Category> = ArrayList()
) {
    /**
     * Remainder of the balance after whole certificates, e.g. balance 2600 with threshold 2500
     * gives 100. A zero threshold, the default (cash back), leaves the whole balance.
     */
    val correctedBalance: Int
        get() = if (certificateThreshold == 0) currentBalance else currentBalance % certificateThreshold
}
