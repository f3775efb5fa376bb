/*
 * Hashes the given bytes with SHA-256 and returns the digest as Base64 text, recomputed on each
 * call.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.ext.base64Encode
import com.belnevio.sse.ext.sha256

import kotlinx.coroutines.CoroutineScope

internal class Sha256Base64Lambda(
    private val bytes: ByteArray,
) {
    suspend operator fun invoke(scope: CoroutineScope): String {
        return bytes.sha256().base64Encode()
    }
}
