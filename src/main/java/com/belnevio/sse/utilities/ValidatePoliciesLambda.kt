package com.belnevio.sse.utilities

import com.belnevio.WhiteboxPolicy
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * This lambda will only execute the scoped lambda function [WhiteBoxUtil.validatePolicy] once for
 * each policy provided to invoke
 */
internal class ValidatePoliciesLambda(
    private val policies: Array<WhiteboxPolicy>,
    private val key: String,
    private val values: List<String>
) {
    // Starts one validation per distinct policy in the scope and waits for all of them.
    suspend operator fun invoke(scope: CoroutineScope) =
        policies.distinct().map { policy ->
            scope.async(Dispatchers.IO) {
                // Each distinct policy is validated once with the same key and values; duplicates
                // were removed by distinct(), which compares policies by equals().
                WhiteBoxUtil.validatePolicy(policy, key, values)
            }
        }.awaitAll()
}
