/*
 * Reads a white box item's bytes: WhiteBoxUtil applies the policies to map the item name to a
 * storage path, the path is checked for existence, and the bytes are read from the white colorbox.
 * A policy failure returns the thrown exception with code 1017 prepended. A missing path gives
 * FILE_DOES_NOT_EXIST with code 1398, and a failed read gives a fixed 1348 error.
 */
package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.utilities.WhiteBoxUtil
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.readWhiteboxItem(
    core: IMMECore,
    itemName: String,
    policies: Array<out WhiteboxPolicy>
): InMobileResult<ByteArray> {
    var filePath: String
    try {
        val policyArray = arrayOf(*policies)
        filePath = WhiteBoxUtil.handlePolicies(itemName, "allowed", *policyArray)
    } catch (e: InMobileException) {
        e.prependCode("1017")
        return InMobileResult(false, null, e)
    }

    val storage = core.storage
    // Checking first gives an absent item its own 1398 error instead of the generic read failure
    // below.
    if (!storage.exists(ColorBoxes.COLORBOX_WHITE, filePath)) {
        return InMobileResult.errorResult(
            "FILE_DOES_NOT_EXIST",
            "1398",
            "File does not exist in white box"
        )
    }

    return try {
        val bytes = core.storage.getBytes(
            ColorBoxes.COLORBOX_WHITE,
            filePath
        )
        InMobileResult(true, bytes)
    } catch (e: InMobileException) {
        InMobileResult.errorResult(
            "ERROR_CREATING_FILE",
            "1348",
            "Failed to create white box item"
        )
    }
}
