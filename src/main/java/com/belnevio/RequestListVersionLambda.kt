/*
 * Asks the shared MMECore controller for an app's list version and returns it as a String,
 * recording the call in ApiStats first. Failure is signalled by throwing the result's error with
 * code "7004" prepended.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class RequestListVersionLambda(private val appId: String) {
    suspend fun CoroutineScope.invoke(): String {
        ApiStats.store(
            "a_apiStatsMmeControllerRequestListVersion",
            "MMEController:requestListVersion:"
        )
        Bio.trace()

        val mmeController = MMECore.instance.mmeController
        val result = mmeController.requestListVersion(appId)
        // Both checks are needed, because a success with a null result still goes to the throwing
        // branch.
        if (result.isSuccess && result.result != null) {
            Bio.trace()
            val target = result
            val value = target.result
            return value as String
        } else {
            Bio.trace()
            val target = result
            val error = target.error

            (error)?.prependCode("7004")

            throw error!!
        }
    }
}
