/*
 * Writes bytes into an existing white color box entry once the file name passes the given whitebox
 * policies, reporting the outcome as an InMobileResult. The policy check yields the storage id
 * used for both the existence check and the write.
 */
package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.utilities.WhiteBoxUtil

suspend fun WhiteboxStoreCoroutine(
    fileName: String,
    policies: Array<out WhiteboxPolicy>,
    core: IMMECore,
    bytes: ByteArray
): InMobileResult<String> {
    // Only a policy failure is reported with code 1016; storage lookup errors propagate.
    val storageId = try {
        WhiteBoxUtil.handlePolicies(
            fileName,
            "allowed",
            *policies
        )
    } catch (e: InMobileException) {
        e.prependCode("1016")
        return InMobileResult(false, null, e)
    }
    val storage = core.storage
    val colorBoxBase = ColorBoxes.COLORBOX_WHITE
    // Only overwrites: an id absent from the white box returns code 1398 and nothing is created.
    if (!storage.exists(colorBoxBase, storageId)) {
        return InMobileResult.errorResult(
            "FILE_DOES_NOT_EXIST",
            "1398",
            "File does not exist in white box"
        )
    }
    try {
        storage.putBytes(colorBoxBase, storageId, bytes)
        return InMobileResult(true, "STORAGE_TYPE_SSE", null)
    } catch (e: InMobileException) {
        // An oversized input returns its exception unchanged; any other write failure is replaced
        // by code 1366.
        if (e.message == "INPUT_TOO_LARGE_EXCEPTION") {
            return InMobileResult(false,null,e)
        }
        return InMobileResult.errorResult(
            "ERROR_CREATING_FILE",
            "1366",
            "Failed to create white box item"
        )
    }
}
