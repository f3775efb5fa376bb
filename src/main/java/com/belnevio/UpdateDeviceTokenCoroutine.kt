/*
 * Generates an update-device-token payload for the given token and delivers the bytes or the error
 * to the callback, with 4013 prepended to any error.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal suspend fun updateDeviceToken(coroutineScope: CoroutineScope, token: String?, callback: InMobileCallback<ByteArray>) {
    Bio.trace()

    // This call sits outside the try block, so an exception from the generator propagates to the
    // caller rather than the callback.
    val messageWithDeviceTokenRequestEnvelope = MMECore.instance.mme.generateUpdateDeviceTokenPayload(token)
    Bio.trace()

    ApiStats.store("MME:generateUpdateDeviceTokenPayload:", "MME:generateUpdateDeviceTokenPayload:")

    Bio.trace()

    try {
        val byteArray = messageWithDeviceTokenRequestEnvelope.result
        val inMobileException = messageWithDeviceTokenRequestEnvelope.error
        when {
            inMobileException != null -> {
                inMobileException.prependCode("4013")
            }
        }
        callback.onComplete(byteArray, inMobileException)
    } catch (e: Exception) {
        e.bio()
    }
}
