package com.belnevio.sse.models

import java.io.Serializable

/** The confirmation id and text of a customer message. */
data class ConfirmationData(
    val confirmationID: String?,
    val message: String?
) : Serializable
