/*
 * Turns a failure into an InMobileException with code 6013 and reports it to a root-log callback
 * with a null result.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio

internal class RootLogErrorHandler(val rootLogCallback: InMobileRootLogCallback) :
    (Throwable?) -> Unit {
  override fun invoke(error: Throwable?) {
    Bio.trace()
    error.bio()
    // A null error is only logged. When the error has no message, its toString text is used.
    error?.let {
      try {
        rootLogCallback.onComplete(
            null, InMobileException("INMOBILE_EXCEPTION", "6013", it.message ?: it.toString()))
      } catch (e: PackageManager.NameNotFoundException) {
      } catch (e: Exception) {
        e.bio()
      }
    }
  }
}
