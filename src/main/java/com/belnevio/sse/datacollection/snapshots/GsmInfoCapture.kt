/*
 * Passes through SpoofHistorySnapshot's GSM info as a pair of nullable strings.
 */
package com.belnevio.sse.datacollection.snapshots

import kotlinx.coroutines.CoroutineScope

internal class GsmInfoCapture {
    suspend fun CoroutineScope.capture(): Pair<String?, String?> =
        SpoofHistorySnapshot.getGsmInfo()
}
