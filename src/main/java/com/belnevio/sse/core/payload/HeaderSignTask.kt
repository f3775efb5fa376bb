/*
 * Returns the stored payload bytes as a Base64 string when invoked as a suspend function with a
 * coroutine scope.
 */
package com.belnevio.sse.core.payload

import com.belnevio.sse.ext.base64Encode
import kotlinx.coroutines.CoroutineScope

internal class HeaderSignTask(private val payload: ByteArray) {
    suspend operator fun invoke(scope: CoroutineScope): String = payload.base64Encode()
}
