/*
 * Fetches the root detection state from MMECore for the given flag as a suspend call and delivers
 * the outcome to an InMobileRootLogCallback. It records an ApiStats entry on every call, whether
 * or not the call succeeded.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

internal class RootDetectionSuspend(
    private val flag: Boolean,
    private val callback: InMobileRootLogCallback
) {
    companion object {
        private const val two = 2
        private const val zero = 0
        private const val one = 1
        private const val twelve = 12
    }

    fun getTwo(): Int {
        return two
    }

    fun getZero(): Int {
        return zero
    }

    fun getOne(): Int {
        return one
    }

    fun getTwelve(): Int {
        return twelve
    }

    suspend fun run() {
        Bio.trace()
        val result = MMECore.instance.mme.getRootDetectionState(flag)

        Bio.trace()
        ApiStats.store("MME:getRootDetectionState:", "MME:getRootDetectionState:")

        Bio.trace()
        try{
            // The result is cast to RootLog?, and any error has code 6013 prepended. A
            // NameNotFoundException from the callback is dropped, and other exceptions go to
            // bio().
            callback.onComplete(
                result.result as RootLog?, result.error?.also {
                    it.prependCode("6013")
                }
            )
        } catch (nme: PackageManager.NameNotFoundException) {
            return
        } catch (e: Exception){
            e.bio()
        }

    }
}
