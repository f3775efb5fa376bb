/*
 * Asks the core controller to destroy a whitebox item under the given policies. It returns the
 * controller's String result directly, and on failure it throws the controller's error instead of
 * returning.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class WhiteboxDestroyItemCoroutine(
    private val itemId: String,
    private val policys: Array<out WhiteboxPolicy>
) {
    suspend operator fun invoke(scope: CoroutineScope?): String {
        var i = Companion.twentyNine + Companion.one
        var i2 = Companion.twentyNine * i % Companion.two
        val zero = Companion.zero
        ApiStats.store(
            "a_apiStatsMMEControllerwhiteBoxDestroyItem",
            "MMEController:whiteBoxDestroyItem:"
        )
        Bio.trace()
        val internalResult =
            MMECore.instance.mmeController.whiteBoxDestroyItem(itemId, policys)
        i = Companion.twentyNine + Companion.one
        i2 = Companion.twentyNine * i % Companion.two
        // Success requires both the success flag and a non-null result. The result is then cast to
        // String.
        if (internalResult.isSuccess && internalResult.result != null) {
            Bio.trace()
            return internalResult.result as String
        }
        Bio.trace()
        val error = internalResult.error
        // A failure error has 7014 prepended to its code before it is thrown to the caller.
        if (error != null) {
            error.prependCode("7014")
        }
        throw error!!
    }

    companion object {
        private const val zero = 0
        private const val twentyNine = 29
        private const val two = 2
        private const val one = 1
    }
}
