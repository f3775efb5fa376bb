package com.belnevio.sse.mmecontroller

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.networking.NetworkResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Mutates the caller's selectionList by dropping MW_SIG; any failing result along the way throws
 * through resultOrThrow instead of returning null.
 */
internal suspend fun MMEControllerImpl.requestDeltaListUpdate(scope: CoroutineScope, selectionList: MutableList<String>, deltaVersion: String, serverURL: String,
                                                              requestSelectionList: List<String>): Map<String, Any> {
    // MW_SIG is fetched through a delta request instead of the regular list request
    selectionList.remove("MW_SIG")
    var payloadBytes = MMECore.instance.api.generateDeltaRequestPayload(listOf("MW_SIG"), deltaVersion).getResultOrThrow() as ByteArray?
    var response = MMECore.instance.network.sendBytes(serverURL, payloadBytes!!).getResultOrThrow() as NetworkResponse
    var payloadResult = handlePayload(response.data) as InMobileResult<Map<String, Any>>
    var map = payloadResult.getResultOrThrow()
    // Other entries still pending means the caller sends a regular list request, so the raw delta
    // map is returned for merging.
    if (selectionList.isNotEmpty()) {
        return map
    }
    else{
        // nothing else was requested, so build the list response from the delta result
        return getFakeListRequestResponse(requestSelectionList, map).getResultOrThrow()
    }
}
