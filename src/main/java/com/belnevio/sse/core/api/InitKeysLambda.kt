/*
 * Builds a callable that, given a coroutine scope, launches six independent storage and key tasks
 * as async children of that scope and suspends until all finish. awaitAll returns their results in
 * launch order, or throws as soon as any task fails.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.models.ServerKeys
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the storage and the values the tasks write, so each invocation re-runs every task with the
 * same inputs.
 */
internal class InitKeysLambda(
    private val storage: ISecureStorage,
    private val firstValue: String?,
    private val secondValue: String,
    private val thirdValue: String,
    private val keys: ServerKeys,
) {
    // Starts all key/storage tasks concurrently and waits for every one of them.
    suspend operator fun invoke(scope: CoroutineScope) = listOf(
        scope.async { firstTask(storage, firstValue) },
        scope.async { storePlainText(storage, secondValue) },
        scope.async { storeTrimmedText(storage, thirdValue) },
        scope.async { storeSigningKey(storage, keys) },
        scope.async { storage.putPlainText("a_publicVerificationKey", keys.encryptionPubKey) },
        scope.async {
            // Checking the alias first means a repeated invocation leaves an existing key pair in
            // place instead of generating a new one.
            if (!MMECore.instance.crypto.keyAliasExists("SDK_RSA_KEYS")) {
                MMECore.instance.crypto.generateRsaKeyPair("SDK_RSA_KEYS")
            }
        }
    ).awaitAll()
}
