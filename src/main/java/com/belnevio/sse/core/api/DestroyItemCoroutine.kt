// SuspendLambda and Result.throwOnFailure are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import ud.d_2
import ud.e0_2

/**
 * Hand-written coroutine state machine: label 0 starts the three tasks, label 1 receives the
 * joined result.
 */
internal class DestroyItemCoroutine(
    private val result: Ref.ObjectRef<InMobileResult<String>>,
    private val impl: ApiCoreImpl,
    private val key: String,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Set only by create, so invokeSuspend on an instance not made through create fails the cast
     * below.
     */
    private var scope: Any? = null
    var label: Int = 0

    override fun create(scope: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = DestroyItemCoroutine(result, impl, key, completion as Continuation<Any?>)
        coroutine.scope = scope
        return coroutine
    }

    override fun invoke(scope: Any?, completion: Any?): Any? =
        invoke(scope as e0_2, completion as Continuation<List<Unit>>)

    fun invoke(scope: e0_2, completion: Continuation<List<Unit>>): Any? {
        val coroutine = create(scope, completion) as DestroyItemCoroutine
        return coroutine.invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        if (label != 0) {
            // Any label other than 0 or 1 means the machine was resumed without being started.
            if (label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            return value.getOrThrow()
        }
        // A failed start value is rethrown before any task is launched.
        value.throwOnFailure()

        val baseScope = scope as e0_2
        // Start three tasks in the scope, then wait for all of them
        val deferreds = listOf(
            d_2.a(baseScope, null, {
                // Only this task writes a result; the other two run purely for their effects.
                result.element = impl.core.getIdentifiers()
            }, 3),
            d_2.a(baseScope, null, {
                impl.core.getProviderAccess()
            }, 3),
            d_2.a(baseScope, null, {
                impl.getAdvertisingID(key)
            }, 3)
        )
        // Set before the await so a later resume lands in the label 1 branch.
        label = 1
        return d_2.b(deferreds, this)
    }
}
