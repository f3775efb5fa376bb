/*
 * Base64-encodes the initialisation vector of an AES encryption result, afresh on every
 * invocation.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.core.crypto.AesEncryptionResult
import com.belnevio.sse.ext.base64Encode
import kotlinx.coroutines.CoroutineScope

/**
 * Base64-encodes the AES encryption result's initialisation vector.
 **/
internal class IvBase64Lambda(private val result: AesEncryptionResult) {

    /**
     * Being a suspend operator invoke, it is called like a function, but only from a coroutine or
     * suspend function.
     */
    @Suppress("SpellCheckingInspection")
    suspend operator fun invoke(scope: CoroutineScope): String =
        result.iv.base64Encode()
}
