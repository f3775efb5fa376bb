/*
 * Records a usage statistic, then asks the core controller to update a named whitebox item with
 * new bytes and policies, returning its string result or throwing the controller's error.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

internal class WhiteBoxUpdateItem ( val name: String, val bytes: ByteArray, val policies: Array<out WhiteboxPolicy> ) {

    suspend operator fun invoke() : String {
        ApiStats.store("a_apiStatsMMEControllerwhiteBoxUpdateItem", "MMEController:whiteBoxUpdateItem:")

        Bio.trace()
        val mmeController = MMECore.instance.mmeController

        val result = mmeController.whiteBoxUpdateItem( name, bytes, policies )
        // Both a success flag and a non-null result are needed; anything else takes the error
        // branch.
        when( result.isSuccess && result.result != null ) {
            true -> {
                Bio.trace()
                return result.result as String
            }
            false -> {
                Bio.trace()
                val error = result.error
                // Prefixes code 7013 to the controller's error before it is thrown.
                error?.prependCode("7013")
                throw error!!
            }
        }
    }
}
