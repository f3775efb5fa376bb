/*
 * Reads the Base64 public verification key from core storage and decodes it to raw bytes.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.ext.base64Decode

import kotlinx.coroutines.CoroutineScope

internal class PublicKeyLoader(
    private val core: IMMECore,
) {
    suspend operator fun invoke(scope: CoroutineScope): ByteArray {
        // A missing entry throws NullPointerException.
        return core.storage.getPlainText("a_publicVerificationKey")!!.base64Decode()
    }
}
