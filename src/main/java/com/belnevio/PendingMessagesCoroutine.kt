/*
 * Asks the engine for a pending-messages request and records the call in the API stats. It then
 * passes the resulting payload and error to a byte-array callback.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class PendingMessagesCoroutine(val callback: InMobileCallback<ByteArray>) {
  suspend operator fun invoke(coroutineScope: CoroutineScope) {
    Bio.trace()
    val inMobileResult = MMECore.instance.mme.generatePendingMessagesRequest()
    Bio.trace()
    ApiStats.store("MME:generatePendingMessagesRequest:", "MME:generatePendingMessagesRequest:")
    Bio.trace()
    try {
      val payload = inMobileResult.result
      val error = inMobileResult.error
      // Any engine error gets 4013 prepended before delivery.
      error?.prependCode("4013")
      callback.onComplete(payload, error)
    } catch (e: PackageManager.NameNotFoundException) {
    } catch (e: Exception) {
      // Exceptions thrown while reading the result or inside the callback are logged, not
      // rethrown.
      e.bio()
    }
  }
}
