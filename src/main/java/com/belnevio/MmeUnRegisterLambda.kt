/*
 * Records an API-stats entry, runs the MME unregister, then passes its byte-array result and error
 * to the callback; a failure while recording stats never blocks the unregister.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class MmeUnRegisterLambda(private val callback: InMobileByteArrayCallback) {

    suspend fun invoke(scope: CoroutineScope): Unit? {
        Bio.trace()
        try {
            ApiStats.store("MME:unRegister:", "MME:unRegister:")
        } catch (e: PackageManager.NameNotFoundException) {
            // ignored
        } catch (e: Exception) {
            e.bio()
        }
        val result = MMECore.instance.mme.unRegister()
        Bio.trace()
        return try {
            // Any error gets code 6010 prepended before delivery; an exception thrown here,
            // including by the callback, yields null instead of Unit.
            callback.onComplete(result.result as ByteArray?, result.error?.also { it.prependCode("6010") })
            Unit
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }
    }
}
