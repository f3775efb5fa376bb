package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

/** Initializes and registers through the controller; the reply or the error (code 7000) goes to the callback. */
internal class InitiateLambda(
    private val accountGuid: String,
    private val serverKeysMessage: ByteArray,
    private val applicationId: String?,
    private val advertisingId: String?,
    private val customMap: Map<String, String>?,
    private val serverUrl: String,
    private val deviceToken: String?,
    private val callback: InMobileCallback<Map<String, Any>>
) {
    suspend operator fun invoke() {
        ApiStats.store("a_apiStatsMMEControllerInitiate", "MMEController:initiate:")
        Bio.trace()
        val result = MMECore.instance.mmeController.initiate(
            accountGuid, serverKeysMessage, applicationId, advertisingId, customMap, serverUrl, deviceToken)
        Bio.trace()
        bio { callback.onComplete(result.result, result.error?.also { it.prependCode("7000") }) }
    }
}
