package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Runs the three initialization tasks side by side (device identifiers into [result], device
 * access, advertising ID) and waits for all of them.
 */
internal class DestroyItemCoroutine(
    private val result: Ref.ObjectRef<InMobileResult<String>>,
    private val impl: ApiCoreImpl,
    private val key: String?
) {
    suspend operator fun invoke(baseScope: CoroutineScope): List<Unit> {
        val deferreds = listOf(
            baseScope.async {
                result.element = impl.handleDeviceIdentifiers()
            },
            baseScope.async {
                impl.handleDeviceAccess()
            },
            baseScope.async {
                impl.saveAdvertisingId(key)
            }
        )
        return deferreds.awaitAll()
    }
}
