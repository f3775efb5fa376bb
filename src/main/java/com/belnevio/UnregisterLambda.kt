/*
 * Sends an unregister request for an id through the core controller and hands the result and error
 * to the supplied callback instead of throwing.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.utilities.ApiStats

internal class UnregisterLambda(val id: String,
                                val callback: InMobileCallback<Map<String, Any>>) {

    suspend operator fun invoke(coroutineScope: Any): Unit? {
        val res = this.run {
            ApiStats.store("a_apiStatsMMEControllerUnregister", "MMEController:unregister:")
            MMECore.instance.mmeController.unregister(id)
        }
        // Both stay null unless read. Any exception while reading them or prepending the code
        // returns null, and the callback is not called.
        var result: Map<String, Any>? = null
        var error: InMobileException? = null
        try {
            result = res.result
            error = res.error
            // Only a non-null error gets 7001 prepended.
            error?.prependCode("7001")
        } catch (e: PackageManager.NameNotFoundException) {
            // Missing package info is dropped without logging
            return null
        } catch (e: java.lang.Exception) {
            e.bio()
            return null
        }
        // Returns the callback's own value. A NameNotFoundException from it yields null silently,
        // and any other exception is logged through bio and also yields null.
        return try {
            this.callback.onComplete(result, error)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: java.lang.Exception) {
            e.bio()
            null
        }
    }
}
