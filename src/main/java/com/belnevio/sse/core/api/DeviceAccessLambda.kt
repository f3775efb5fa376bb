/*
 * Suspendable block that runs the captured ApiCoreImpl's device-access handling when invoked from
 * a coroutine.
 */
package com.belnevio.sse.core.api

import kotlinx.coroutines.CoroutineScope

internal class DeviceAccessLambda(
    private val capturedImpl: ApiCoreImpl,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        capturedImpl.handleDeviceAccess()
    }
}
