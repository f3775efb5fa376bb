/*
 * Validates a non-blank name, asks MME to destroy the named white-box item under the given
 * policies, and returns the item's string result, recording API stats only on success. Any other
 * outcome throws the MME error with code 6018 prepended.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal class WhiteboxDestroyItemLambda(
    private val name: String?,
    private val policies: Array<out WhiteboxPolicy>
) {

    suspend fun invoke(scope: CoroutineScope): String {
        // Blank covers empty and whitespace-only names, so " " fails here with code 1394 before
        // MME is called.
        if (name == null || name.isBlank()) {
            Bio.trace()
            throw InvalidParameterException("MISSING_PARAMETER : NAME", "1394", "Name is null or empty")
        }
        Bio.trace()
        val result = MMECore.instance.mme.whiteBoxDestroyItem(name, policies)
        if (result.isSuccess && result.result != null) {
            Bio.trace()
            val r = result.result as String
            try {
                ApiStats.store("MME:whiteBoxDestroyItem:", "MME:whiteBoxDestroyItem:")
            } catch (e: PackageManager.NameNotFoundException) {
                // ignored
            } catch (e: Exception) {
                e.bio()
            }
            return r
        }
        Bio.trace()
        throw result.error?.also { it.prependCode("6018") }!!
    }
}
