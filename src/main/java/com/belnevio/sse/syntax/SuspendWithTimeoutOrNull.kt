package com.belnevio.sse.syntax

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.Continuation

// Suspends until block resumes the continuation, or returns null once the timeout expires.
suspend fun <T> suspendWithTimeoutOrNull(timeout: Long, block: (Continuation<T>) -> Unit): T? {
    // The inner coroutine is cancellable, so the timeout can abort it, and a late resume after
    // that is dropped.
    return withTimeoutOrNull(timeout) { suspendCancellableCoroutine<T> { block(it) } }
}
