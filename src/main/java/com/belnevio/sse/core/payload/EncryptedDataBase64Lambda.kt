/*
 * Base64-encodes the ciphertext held in an AES encryption result, computing the string each time
 * the instance is invoked.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.core.crypto.AesEncryptionResult
import com.belnevio.sse.ext.base64Encode
import kotlinx.coroutines.CoroutineScope

/**
 * Base64-encodes the AES encryption result's ciphertext bytes.
 **/
internal class EncryptedDataBase64Lambda(private val result: AesEncryptionResult) {

    /**
     * As an operator invoke, it lets callers write EncryptedDataBase64Lambda(result)(scope), from
     * suspend code only.
     */
    @Suppress("SpellCheckingInspection")
    suspend operator fun invoke(scope: CoroutineScope): String =
        result.encryptedData.base64Encode()
}
