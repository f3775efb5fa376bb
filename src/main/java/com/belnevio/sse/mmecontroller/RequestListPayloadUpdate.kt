/*
 * Fetches the list payload for requestSelectionList from serverURL and returns the reshaped
 * response map. Request bytes are generated, sent, decoded by handlePayload, then reshaped by
 * getFakeListRequestResponse, and getResultOrThrow throws if any step fails.
 */
package com.belnevio.sse.mmecontroller

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.networking.NetworkResponse
import kotlinx.coroutines.CoroutineScope

internal suspend fun MMEControllerImpl.requestListPayloadUpdate(scope: CoroutineScope, requestSelectionList: List<String>,
                                                                serverURL: String): Any {
    // A null payload fails at the !! below.
    var payloadBytes = MMECore.instance.api.generateListRequestPayload(requestSelectionList, null).getResultOrThrow() as ByteArray?
    var response = MMECore.instance.network.sendBytes(serverURL, payloadBytes!!) as InMobileResult<NetworkResponse>
    var payloadResult = handlePayload(response.getResultOrThrow().data)
    return (getFakeListRequestResponse(requestSelectionList, payloadResult.getResultOrThrow() as Map<String, Any>)).getResultOrThrow()
}
