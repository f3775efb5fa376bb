package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

/** Reads a whitebox item through the controller; a failure is thrown with code 7012 prepended. */
internal class WhiteBoxReadItemCoroutine(val name: String, val policies: Array<out WhiteboxPolicy>) {

    suspend operator fun invoke(): ByteArray {
        ApiStats.store("a_apiStatsMMEControllerwhiteBoxReadItem", "MMEController:whiteBoxReadItem:")
        Bio.trace()
        val result = MMECore.instance.mmeController.whiteBoxReadItem(name, policies)
        if (result.isSuccess && result.result != null) {
            Bio.trace()
            return result.result
        }
        Bio.trace()
        throw result.error!!.prependCode("7012")
    }
}
