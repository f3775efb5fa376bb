/*
 * Removes a named file from the white color box, with the file name first derived from the
 * policies. The steps run in order: policy handling, an existence check, then removal. Each
 * InMobileException caught along the way becomes a failure result rather than being thrown.
 */
package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.utilities.WhiteBoxUtil
import kotlinx.coroutines.CoroutineScope

internal class ApiCoreImplRemoveWhiteBoxLambda(
    private val name: String,
    private val policies: Array<out WhiteboxPolicy>,
    private val core: IMMECore
) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<String> {
        // The policy step yields the white box file name.
        val fileName = try {
            // The policy array is passed as a copy, so the handler cannot change this array.
            WhiteBoxUtil.handlePolicies(name, "removed", *policies.copyOf())
        } catch (e: InMobileException) {
            // Policy failures get code 1018 prepended.
            return failure(e)
        }
        // A missing file returns code 1398 before removal is tried, so remove runs only for names
        // the storage reports as present.
        if (!core.storage.exists(ColorBoxes.COLORBOX_WHITE, fileName)) {
            return InMobileResult.errorResult(
                "FILE_DOES_NOT_EXIST",
                "1398",
                "File does not exist in white box"
            )
        }
        return try {
            core.storage.remove(ColorBoxes.COLORBOX_WHITE, fileName)
            success()
        } catch (e: InMobileException) {
            // A failed remove maps to code 1399 with a fixed message, and the caught exception is
            // not attached.
            InMobileResult.errorResult(
                "ERROR_DESTROYING_FILE",
                "1399",
                "Failed to delete white box file"
            )
        }
    }

    private fun success(): InMobileResult<String> = InMobileResult(true, "SUCCESS")

    private fun failure(e: InMobileException): InMobileResult<String> {
        // The code is added to the caught exception itself, which then travels in the result
        // alongside a null value.
        e.prependCode("1018")
        return InMobileResult(false, null, e)
    }
}
