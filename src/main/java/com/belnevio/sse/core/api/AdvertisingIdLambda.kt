/*
 * Suspendable block that captures an ApiCoreImpl and an advertising ID, then saves that ID through
 * it when invoked.
 */
package com.belnevio.sse.core.api

import kotlinx.coroutines.CoroutineScope

internal class AdvertisingIdLambda(
    private val capturedImpl: ApiCoreImpl,
    private val capturedAdvertisingId: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        capturedImpl.saveAdvertisingId(capturedAdvertisingId)
    }
}
