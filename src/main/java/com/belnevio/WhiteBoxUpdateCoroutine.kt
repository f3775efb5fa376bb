/*
 * Checks the name and data, then asks the MME core to update a white-box item under the given
 * policies. On success it records an API stat and returns the item id. On failure it adds a code
 * to the returned error and throws it.
 */
package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

@Throws(InMobileException::class)
internal suspend fun CoroutineScope.WhiteBoxUpdateCoroutine(name: String?, data: ByteArray?, policy: Array<out WhiteboxPolicy>): String
{
    // A whitespace-only name counts as missing, just like a null one.
    if (name == null || name.isBlank())
    {
        Bio.trace()
        throw InvalidParameterException("MISSING_PARAMETER : NAME", "1360", "Name is null or empty")
    }
    if (data == null || data.isEmpty())
    {
        Bio.trace()
        throw InvalidParameterException("MISSING_PARAMETER : DATA", "1361", "Data is null or empty")
    }
    Bio.trace()
    val result = MMECore.instance.mme.whiteBoxUpdateItem(name, data, policy)
    // A success flag with a null result is not enough, so that case falls through to the error
    // path below.
    if (result.isSuccess && result.result != null)
    {
        Bio.trace()
        val white_box_id: String? = result.result
        // Stats failures are logged and do not affect the returned id
        try
        {
            ApiStats.store("MME:whiteBoxUpdateItem:", "MME:whiteBoxUpdateItem:")
        }
        catch (e: Exception)
        {
            e.bio()
        }
        return white_box_id!!
    }
    Bio.trace()
    val error = result.error
    // The code "6016" is put in front of the error's existing code before it is thrown.
    error?.prependCode("6016")
    throw error!!
}
