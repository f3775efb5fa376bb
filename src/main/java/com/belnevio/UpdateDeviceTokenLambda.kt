/*
 * Sends an app's device token to the shared MMECore controller and passes the outcome to the
 * callback. The call is counted in ApiStats, and any returned error gets code "3008" prepended
 * before the callback receives the value and error together.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class UpdateDeviceTokenLambda(
    private val appId: String?,
    private val token: String?,
    private val callback: InMobileCallback<Map<String, Any>>
) {
    suspend fun CoroutineScope.invoke(): Unit? {
        ApiStats.store("MMEController:updateDeviceToken:", "MMEController:updateDeviceToken:")
        Bio.trace()

        val mmeController = MMECore.instance.mmeController
        // A null token throws NullPointerException here, outside the try below, so the callback is
        // never called.
        val result: InMobileResult<Map<String, Any>> = mmeController.updateDeviceToken(
            appId,
            token!!
        )

        Bio.trace()
        val target = result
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
