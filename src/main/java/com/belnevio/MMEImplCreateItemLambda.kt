/*
 * Checks a name and data pair, then asks the core whitebox engine to create an item under the
 * given policies and hands the engine's result back to the suspending caller. A missing or blank
 * name, or missing or empty data, is rejected with InvalidParameterException before the engine is
 * reached.
 */
package com.belnevio

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class MMEImplCreateItemLambda(private val name: String?, private val data: ByteArray?, private val policies: Array<out WhiteboxPolicy>) : suspend (CoroutineScope) -> InMobileResult<String> {



    override suspend fun invoke(scope: CoroutineScope): InMobileResult<String> {
        if (name == null || name.isBlank()) {
            Bio.trace()
            throw InvalidParameterException("MISSING_PARAMETER : NAME", "1343", "Name is null or empty")
        }
        if (data == null || data.isEmpty()) {
            Bio.trace()
            throw InvalidParameterException("MISSING_PARAMETER : DATA", "1344", "Data is null or empty")
        }
        Bio.trace()

        // The engine's result is returned as it is, whether it reports success or failure; only
        // the argument checks above throw.
        val result = MMECore.instance.mme.whiteBoxCreateItem(name, data, policies)
        // A failure to record stats is only logged; the result is still returned.
        try {
            ApiStats.store("MME:whiteBoxCreateItem:", "MME:whiteBoxCreateItem:")
        } catch (e: Exception) {
            e.bio()
        }
        return result
    }
}
