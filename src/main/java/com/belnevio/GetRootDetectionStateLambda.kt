/*
 * Runs a root-detection check through the core controller and passes the outcome to a callback
 * supplied by the caller. It records an API usage stat, asks the controller for the root detection
 * state with or without a deep scan, casts the result to RootLog, and prefixes any error with code
 * 7007 before calling onComplete.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

private fun constantHide4(): Int = (constantOne() + constantFiftyNine())

private fun constantHide3(): Int = (constantFiftyNine() * constantHide4()) % constantTwo()

private fun constantZero(): Int = 0

private fun constantTwo(): Int = 2

private fun constantOne(): Int = 1

private fun constantFiftyNine(): Int = 59

internal suspend fun CoroutineScope.getRootDetectionStateLambda(deepScan: Boolean, inMobileRootLogCallback: InMobileRootLogCallback) {
    ApiStats.store("a_apiStatsgetRootDetectionState","MMEController:getRootDetectionState:")
    constantHide3()
    constantZero()
    Bio.trace()
    val res = MMECore.instance.mmeController.getRootDetectionState(deepScan)
    Bio.trace()
    try {
        // A result of any other type makes this cast throw, and the exception goes to bio()
        // without the callback being called.
        val result = res.result as RootLog?
        val error = res.error
        error?.apply { prependCode("7007") }
        inMobileRootLogCallback.onComplete(result, error)
    }catch (e: PackageManager.NameNotFoundException){}
    catch (throwable: Exception) {
        throwable.bio()
    }
}
