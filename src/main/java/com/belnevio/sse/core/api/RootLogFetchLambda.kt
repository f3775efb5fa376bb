package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.RootLog
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.utilities.RootDetection
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend lambda that fetches the root detection log and wraps it, or the
 * [InMobileException] raised while fetching it, in an [InMobileResult].
 */
internal class RootLogFetchLambda(private val verbose: Boolean) {

    suspend operator fun CoroutineScope.invoke(): InMobileResult<RootLog> {
        var log: RootLog? = null
        var error: InMobileException? = null

        try {
            // Only InMobileException is caught here; any other exception escapes the lambda.
            log = RootDetection.getRootDetectionLog(verbose)
        } catch (e: InMobileException) {
            error = e
        }

        // Success means only that a log came back, so a null log without an exception still yields
        // failure with a null error.
        return InMobileResult(log != null, log, error)
    }
}
