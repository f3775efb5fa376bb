package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.ext.bio
import com.belnevio.sse.utilities.ApiStats

/** Whether the device is registered, as the engine reports it. */
internal class MMEIsRegisteredCoroutine {
    suspend operator fun invoke(): Boolean {
        Bio.trace()
        val registered = MMECore.instance.mme.isRegistered().result == true
        bio { ApiStats.store("MME:isRegistered:", "MME:isRegistered:") }
        return registered
    }
}
