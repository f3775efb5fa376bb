/*
 * Checks an item name, reads that item from the core whitebox engine under the given policies and
 * returns its bytes. Unlike the create path, a failed engine result is thrown rather than
 * returned, so callers get either data or an exception.
 */
package com.belnevio

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class MMEImplReadItemLambda (private val name: String?, private val policies: Array<out WhiteboxPolicy>)
        : suspend (CoroutineScope) -> ByteArray?{


    override suspend fun invoke(scope: CoroutineScope): ByteArray? {
        if (name == null || name.isBlank()) {
            Bio.trace()

            throw InvalidParameterException(
                "MISSING_PARAMETER : NAME",
                "1378", "Name is null or empty")
        }
        Bio.trace()

        val result: InMobileResult<ByteArray> = MMECore.instance.mme.whiteBoxReadItem(name, policies)
        if (result.isSuccess && result.result != null) {
            Bio.trace()

        } else {
            Bio.trace()

            val exception: InMobileException? = result.error
            // The engine's error gets code 6017 prepended and is then thrown; a success result
            // with null data also lands in this branch.
            exception?.prependCode("6017")
            throw exception!!
        }

        val itemData: ByteArray? = result.result
        // A failure to record stats is only logged; the item is still returned.
        try {
            ApiStats.store("MEManager:whiteBoxReadItem:", "MME:whiteBoxReadItem:")
        } catch (e: Exception) {
            e.bio()
        }
        return itemData
    }
}
