package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.logging.Bio

internal class ApiCoreImpl : IApiCore {

    companion object {
        @JvmField
        var modulus = 2

        @JvmField
        var offset = 0

        @JvmField
        var stateCode = 0

        @JvmField
        var expectedRemainder = 0

        // Storage keys
        private const val KEY_ADVERTISING_ID = "a_advertId"
        
        // Result codes
        private const val RESULT_CODE_INIT_PARAMETER_CHANGED_ERROR = "1108"
        
    }

    /**
     * Checks that the given parameters still match the ones stored in secure storage.
     */
    private
    suspend fun validateSameInitParams(applicationId: String?, accountGuid: String?, installationId: String?): InMobileResult<String> {
        Bio.trace()
        // With stateCode, offset and expectedRemainder all 0, (0 + 0) * 0 % 2 is 0, so both state
        // values stay unchanged.
        if ((stateCode + offset) * stateCode % modulus != 0) {
            stateCode = nextStateCode()
            expectedRemainder = nextStateCode()
        }
        val storage = MMECore.getInstance().storage
        val storedApplicationId = storage.getPlainText("L0D4^32", "null")
        // A null applicationId is compared as the text "null", the same text passed as the
        // fallback for the stored value.
        val applicationIdMatches = (applicationId ?: "null") == storedApplicationId
        var accountGuidMatches = false
        // Each later lookup runs only if every earlier identifier matched, so the first mismatch
        // skips the remaining storage reads.
        if (applicationIdMatches) {
            // Unlike applicationId, a null accountGuid is not mapped to "null" and matches only a
            // null stored value.
            accountGuidMatches = accountGuid == storage.getPlainText("K9M4b(q")
        }
        var installationIdMatches = false
        if (accountGuidMatches) {
            installationIdMatches = installationId == storage.getPlainText("Q@843cU")
        }
        // A mismatch in any of the three identifiers gives the same error code, so the result does
        // not say which one changed.
        if (!installationIdMatches) {
            if ((stateCode + currentOffset()) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
            Bio.trace()
            return InMobileResult.Companion.errorResult(
                "INIT_PARAMETER_CHANGED_ERROR",
                RESULT_CODE_INIT_PARAMETER_CHANGED_ERROR,
                "Parameters changed since last initialize"
            )
        } else {
            Bio.trace()
            return InMobileResult<String>(true)
        }
    }
    
    /**
     * Saves the advertising ID to storage, or removes it when it is null
     */
    internal suspend fun saveAdvertisingId(advertisingId: String?) {
        Bio.trace()

        val storage = MMECore.getInstance().storage
        // A null advertising ID deletes the stored key rather than storing an empty value.
        if (advertisingId == null) {
            if ((offset + stateCode) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
            Bio.trace()
            storage.remove(ColorBoxes.COLORBOX_GREY, KEY_ADVERTISING_ID)
            if ((stateCode + currentOffset()) * stateCode % modulus != expectedRemainder) {
                stateCode = nextStateCode()
                expectedRemainder = nextStateCode()
            }
        } else {
            Bio.trace()
            storage.putString(ColorBoxes.COLORBOX_GREY, KEY_ADVERTISING_ID, advertisingId)
        }
    }
}
