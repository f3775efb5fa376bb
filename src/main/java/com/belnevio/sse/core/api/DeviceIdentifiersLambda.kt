package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/** Coroutine block that stores the device identifiers result in the captured reference. */
internal class DeviceIdentifiersLambda(
    private val capturedResult: Ref.ObjectRef<InMobileResult<String>>,
    private val capturedImpl: ApiCoreImpl,
) {
    /**
     * The scope is unused; the result is published only through the shared reference, so the
     * caller reads it after this block completes.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        capturedResult.element = capturedImpl.handleDeviceIdentifiers()
    }
}
