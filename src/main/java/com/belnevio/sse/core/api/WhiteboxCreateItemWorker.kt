/*
 * Stores caller bytes as a white box item: WhiteBoxUtil applies the policies to turn the item name
 * into a storage path, then the bytes go into the white colorbox. A policy failure returns the
 * thrown exception with code 1015 prepended. A write failure is passed on as is only when its
 * message is INPUT_TOO_LARGE_EXCEPTION; any other write failure becomes a fixed
 * ERROR_CREATING_FILE result with code 1348.
 */
package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.utilities.WhiteBoxUtil
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.createWhiteboxItem(
    core: IMMECore,
    itemName: String,
    policies: Array<out WhiteboxPolicy>,
    data: ByteArray
): InMobileResult<String> {
    var filePath: String
    try {
        val policyArray = arrayOf(*policies)
        filePath = WhiteBoxUtil.handlePolicies(itemName, "unread", *policyArray)
    } catch (e: InMobileException) {
        e.prependCode("1015")
        return InMobileResult(false, null, e)
    }
    return try {
        core.storage.putBytes(
            ColorBoxes.COLORBOX_WHITE,
            filePath,
            data
        )
        // On success the result value is this fixed storage-type label, not the file path.
        InMobileResult(true, "STORAGE_TYPE_SSE")
    } catch (e: InMobileException) {
        if (e.message == "INPUT_TOO_LARGE_EXCEPTION") {
            InMobileResult(false, null, e)
        } else {
            InMobileResult.errorResult(
                "ERROR_CREATING_FILE",
                "1348",
                "Failed to create white box item"
            )
        }
    }
}
