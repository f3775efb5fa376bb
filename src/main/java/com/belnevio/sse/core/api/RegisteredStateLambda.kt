/*
 * Reads the cached registration flag from the COLORBOX_GREY box, defaulting to "false", and
 * returns it as a successful result.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes

internal suspend fun registeredState() : InMobileResult<Boolean>{
    val cachedSelectiveRegistrationState = MMECore.instance.storage.getString(
        ColorBoxes.COLORBOX_GREY,
        "a_registeredState",
        "false"
    )
    // Null from storage stays null; other text is true only if it equals "true", ignoring case.
    val registrationState = cachedSelectiveRegistrationState?.toBoolean()
    return InMobileResult(true, registrationState)
}
