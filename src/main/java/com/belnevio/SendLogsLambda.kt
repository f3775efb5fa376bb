package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats

/** Sends the selected logs through the controller; the reply or the error (code 7002) goes to the callback. */
internal suspend fun sendLogsLambda(
    serverUrl: String?,
    callback: InMobileStringObjectMapCallback,
    logSelectionList: List<String>?,
    customMap: Map<String, String>?,
    transactionId: String?,
    disclosures: Map<MMEConstants.DISCLOSURES, Boolean>?
) {
    if (serverUrl.isNullOrEmpty()) {
        callback.onComplete(null, InvalidParameterException("MISSING PARAMETER : SERVER_URL", "2137", "ServerURL is null or empty"))
        return
    }
    ApiStats.store("a_apiStatsMmeControllerSendLogs", "MMEController:sendLogs:")
    Bio.trace()
    val res = MMECore.instance.mmeController.sendLogs(logSelectionList ?: emptyList(), customMap, transactionId, serverUrl, disclosures)
    Bio.trace()
    bio { callback.onComplete(res.result, res.error?.also { it.prependCode("7002") }) }
}
