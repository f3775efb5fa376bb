/*
 * Runs a list-update request as a coroutine body: it records a stats entry, has the shared core's
 * controller perform the suspending request, and hands the result and error to the completion
 * callback.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body for `requestListUpdate`: records API stats, asks the controller
 * for the list update and reports the outcome to [completion].
 */
internal class RequestListUpdateLambda(
    private val listId: String?,
    private val listObjects: List<String>,
    private val traceId: String,
    private val completion: InMobileStringObjectMapCallback,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null listId is counted under the overloads key, and any other value under the
        // controller key.
        if (listId == null) {
            ApiStats.store(
                "a_apiStatsrequestListUpdateOverloads",
                "MMEController:Overloads:requestListUpdate:"
            )
        } else {
            ApiStats.store(
                "a_apiStatsMmeControllerRequestListUpdate",
                "MMEController:requestListUpdate:"
            )
        }

        Bio.trace()

        val coreRef = MMECore.instance
        val controller = coreRef.mmeController

        // Call suspending variant of requestListUpdate in controller
        val result =
            controller.requestListUpdate(listObjects, listId, traceId)

        Bio.trace()

        val completionLambda =
            completion

        try {
            // A non-Map result throws ClassCastException here, which the catch below logs, so
            // completion is not called.
            val payload = result.result as Map<String, Any?>?
            val error: InMobileException? = result.error?.let { err ->
                err.prependCode("7005")
                err
            }
            completionLambda.onComplete(payload, error)
        } catch (t: Exception) {
            t.bio()
        }
    }
}
