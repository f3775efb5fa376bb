// SuspendLambda and Result.throwOnFailure are internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belnevio.sse.core.api

import com.belnevio.InMobileException
import com.belnevio.WhiteboxPolicy
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.utilities.WhiteBoxUtil
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import ud.e0_2

internal class ApiCoreImplRemoveWhiteBoxLambda(
    private val name: String,
    private val policies: Array<WhiteboxPolicy>,
    private val core: IMMECore,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(scope: Any?, completion: Any?): Any? =
        invoke(scope as e0_2, completion as Continuation<InMobileResult<String>>)

    var label: Int = 0
    private var fileName: String? = null

    /**
     * The scope argument is dropped because this lambda never reads it.
     */
    override fun create(scope: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ApiCoreImplRemoveWhiteBoxLambda(
            name,
            policies,
            core,
            completion as Continuation<Any?>
        )
    }

    fun invoke(scope: e0_2, completion: Continuation<InMobileResult<String>>): Any? {
        val coroutine = create(scope, completion) as ApiCoreImplRemoveWhiteBoxLambda
        return coroutine.invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        // Label 0 runs the policies, 1 resumes after them, 2 resumes after the exists check, 3
        // resumes after removal.
        when (label) {
            0 -> {
                value.throwOnFailure()
                // Advanced before the call so a suspended policy step resumes in branch 1.
                label = 1
                val policiesResult: Any?
                try {
                    // The policy array is passed as a copy, so the handler cannot change this
                    // lambda's array.
                    policiesResult = WhiteBoxUtil.handlePolicies(name, "removed", policies.copyOf(), this)
                    if (policiesResult == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                } catch (e: InMobileException) {
                    // Policy failures, direct or on resume, both get code 1018 prepended.
                    return failure(e)
                }
                return afterPolicies(policiesResult)
            }

            1 -> {
                val policiesResult: Any?
                try {
                    policiesResult = value.getOrThrow()
                } catch (e: InMobileException) {
                    return failure(e)
                }
                return afterPolicies(policiesResult)
            }

            // Exceptions from the exists check are not caught here and propagate to the caller.
            2 -> return afterExists(value.getOrThrow())
            3 -> {
                try {
                    // A removal failure after suspension maps to the same 1399 error as a direct
                    // failure.
                    value.throwOnFailure()
                } catch (e: InMobileException) {
                    return InMobileResult.errorResult(
                        "ERROR_DESTROYING_FILE",
                        "1399",
                        "Failed to delete white box file"
                    )
                }
                return success()
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    private fun afterPolicies(policiesResult: Any?): Any? {
        // The policy step yields the white box file name, kept so it survives suspension.
        fileName = policiesResult as String
        label = 2
        val existsResult = core.storage.exists(ColorBoxes.COLORBOX_WHITE, fileName!!, this)
        if (existsResult == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        return afterExists(existsResult)
    }

    private fun afterExists(existsResult: Any?): Any? {
        // A missing file ends with a 1398 error and no removal attempt.
        return if (!(existsResult as Boolean)) {
            InMobileResult.errorResult(
                "FILE_DOES_NOT_EXIST",
                "1398",
                "File does not exist in white box"
            )
        } else {
            try {
                val storage = core.storage
                val storedName = fileName!!
                // The field is cleared before removal, so the name is not held while suspended.
                fileName = null
                // Set before the call so a suspended removal resumes in branch 3.
                label = 3
                val removedResult = storage.remove(ColorBoxes.COLORBOX_WHITE, storedName, this)
                if (removedResult == COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
                else success()
            } catch (e: InMobileException) {
                InMobileResult.errorResult(
                    "ERROR_DESTROYING_FILE",
                    "1399",
                    "Failed to delete white box file"
                )
            }
        }
    }

    private fun success(): InMobileResult<String> = InMobileResult(true, "SUCCESS")

    private fun failure(e: InMobileException): InMobileResult<String> {
        e.prependCode("1018")
        return InMobileResult(false, null, e)
    }
}
