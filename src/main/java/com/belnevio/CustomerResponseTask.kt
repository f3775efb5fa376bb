/*
 * Builds a customer response payload from a message and hands it to a byte-array callback. It
 * records the engine call in the API stats. A missing message is reported through the same
 * callback as an invalid-parameter error.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class CustomerResponseTask(
    val message: InAuthenticateMessage?,
    val callback: InMobileCallback<ByteArray>,
    val data: String,
    val errorMessage: String?,
    val parameters: String?
) {
  suspend operator fun invoke(coroutineScope: CoroutineScope) {
    // A null message stops here. The callback gets a null payload and error code 25282, and the
    // engine is never called.
    if (message == null) {
      callback.onComplete(
          null,
          InvalidParameterException(
              "MISSING_PARAMETER : MESSAGES", "25282", "Message is null or empty"))
      return
    }
    Bio.trace()
    val inMobileResult =
        MMECore.instance.mme.generateCustomerResponsePayload(message!!, data, errorMessage, parameters)
    Bio.trace()
    ApiStats.store("MME:generateCustomerResponsePayload:", "MME:generateCustomerResponsePayload:")
    Bio.trace()
    try {
      val payload = inMobileResult.result
      val error = inMobileResult.error
      // Any engine error gets 4006 prepended before it is passed on with the payload.
      error?.prependCode("4006")
      callback.onComplete(payload, error)
    } catch (e: PackageManager.NameNotFoundException) {
    } catch (e: Exception) {
      // Exceptions thrown while reading the result or inside the callback are logged, not
      // rethrown.
      e.bio()
    }
  }
}
