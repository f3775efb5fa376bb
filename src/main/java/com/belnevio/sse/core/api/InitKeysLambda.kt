package com.belnevio.sse.core.api

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.models.ServerKeys
import coroutines.AsyncLauncher
import coroutines.CoroutineScope

/**
 * Each constructor value feeds its own task, and the tasks run concurrently with no fixed order,
 * so no task may rely on another task's stored value.
 */
class InitKeysLambda(
    private val storage: ISecureStorage,
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String,
    private val keys: ServerKeys,
) {
    // Starts all key/storage tasks concurrently and waits for every one of them.
    suspend operator fun invoke(scope: CoroutineScope) = AsyncLauncher.awaitAll(listOf(
        AsyncLauncher.async(scope, block = FirstTaskLambda(storage, firstValue)),
        AsyncLauncher.async(scope, block = StorePlainTextLambda(storage, secondValue)),
        AsyncLauncher.async(scope, block = StoreTrimmedTextLambda(storage, thirdValue)),
        AsyncLauncher.async(scope, block = StoreSigningKeyLambda(storage, keys)),
        AsyncLauncher.async(scope) { storage.putPlainText("a_publicVerificationKey", keys.encryptionPubKey) },
        AsyncLauncher.async(scope) {
            // The pair is generated only when the alias is absent, so repeated calls keep the
            // existing RSA key pair rather than replacing it.
            if (!MMECore.getInstance().crypto.keyAliasExists("SDK_RSA_KEYS")) {
                MMECore.getInstance().crypto.generateRsaKeyPair("SDK_RSA_KEYS")
            }
        }
    ))
}
