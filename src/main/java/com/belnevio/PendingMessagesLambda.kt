/*
 * Fetches pending messages for a server URL and reports them through the callback rather than
 * returning them. A null URL ends early with an InvalidParameterException coded "3180". Otherwise
 * the call is counted in ApiStats and run on the shared MMECore controller. Any returned error
 * gets code "3008" prepended, and the callback receives the value and error together.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class PendingMessagesLambda(
    private val serverUrl: String?,
    private val callback: InMobileCallback<List<InAuthenticateMessage>>
) {
    suspend fun CoroutineScope.invoke(): Unit? {
        if (serverUrl == null) {
            callback.onComplete(
                null,
                InvalidParameterException(
                    "MISSING PARAMETER: SERVER URL",
                    "3180",
                    "Server url is null or empty"
                )
            )
            return Unit
        }

        ApiStats.store(
            "MMEController:getPendingMessagesFromServer:",
            "MMEController:getPendingMessagesFromServer:"
        )

        Bio.trace()

        val mmeController = MMECore.instance.mmeController
        val result: InMobileResult<List<InAuthenticateMessage>> =
            mmeController.getPendingMessagesFromServer(serverUrl)

        Bio.trace()
        val target = result
        // Only exceptions thrown while unpacking the result or inside the callback are caught
        // here. NameNotFoundException yields null silently, while other exceptions are logged
        // through bio first.
        return try {
            val value = target.result
            val error = target.error

            (error)?.prependCode("3008")

            callback.onComplete(value, error)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }
    }
}
