/*
 * Turns a failure into an InMobileException with code 6000 and passes it as the error to a string
 * callback, with a null result.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class MessageErrorHandler(val errorCallback: InMobileCallback<String>) :
    (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    Bio.trace()
    error.bio()
    // A null error is only logged, and the callback is not called.
    error?.let {
      try {
        errorCallback.onComplete(
            null, InMobileException("INMOBILE_EXCEPTION", "6000", it.message ?: it.toString()))
      } catch (e: PackageManager.NameNotFoundException) {
      } catch (e: Exception) {
        e.bio()
      }
    }
  }
}
