/*
 * Fetches the version of one list type from the MME core, rejecting a null or blank type before
 * any call. On success it records an API statistic and returns the version. On failure it prefixes
 * code 6008 to the returned error and throws it.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

/**
 * Retrieves the list version for the list type [savedString].
 */

internal class ListVersionLambda(private val savedString: String?) {
  suspend fun invoke(): String? {
    
    if (savedString.isNullOrBlank()) {
      Bio.trace()
      throw InvalidParameterException(
        "MISSING_PARAMETER : LIST_TYPE",
        "1235",
        "ListType is null or empty"
      )
    }

    Bio.trace()
    val mme = MMECore.instance.mme

    val result = mme.getListVersion(savedString)

    // A successful call with a null result also takes the error path.
    if (result.isSuccess && result.result != null) {
      Bio.trace()
      val listVersion = result.result

      // A failure while storing statistics is only logged
      try {
        ApiStats.store("MME:getListVersion:", "MME:getListVersion:")
      } catch (e: Exception) {
        e.bio()
      }

      return listVersion
    } else {
      Bio.trace()
      val error = result.error
      error?.prependCode("6008")
      throw error!!
    }
  }
}
