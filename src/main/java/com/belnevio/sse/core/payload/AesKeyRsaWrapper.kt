package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.ext.base64Encode

import javax.crypto.SecretKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class AesKeyRsaWrapper(
    private val core: IMMECore,
    private val source: Deferred<ByteArray>,
    private val key: SecretKey,
) {
    // Encrypts the awaited bytes together with the raw AES key via RSA
    suspend operator fun invoke(scope: CoroutineScope): String {
        // Awaiting the source suspends until its bytes are ready; the AES key goes in raw, never
        // itself encrypted beforehand.
        return core.crypto.encryptRsa(
            source.await(),
            key.encoded,
        ).base64Encode()
    }
}
