/*
 * Carries a customer message's content type, confirmation payload and nullable priority,
 * Java-serializable.
 */
package com.belnevio.sse.models

import java.io.Serializable

data class CustomerMessageData(
    val contentType : String,
    val data : ConfirmationData,
    val priority : String?
) : Serializable
