package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.ext.bio
import com.belnevio.sse.utilities.ApiStats

/** Whether the given device token is the one the engine has stored. */
internal class DeviceTokenCoroutine(private val deviceToken: String?) {
    suspend operator fun invoke(): Boolean {
        Bio.trace()
        val updated = MMECore.instance.mme.isDeviceTokenUpdated(deviceToken).result == true
        bio { ApiStats.store("MME:isDeviceTokenUpdated:", "MME:isDeviceTokenUpdated:") }
        return updated
    }
}
