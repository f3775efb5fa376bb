package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.ext.base64Decode
import com.belnevio.sse.ext.sha256
import com.belnevio.sse.ext.toHex
import kotlinx.coroutines.CoroutineScope

/**
 * Computes and returns the SHA-256 hex digest of the stored, base64-encoded SDK-to-server public key.
 **/
internal class SdkKeyHashLambda(private val core: IMMECore) {

    /**
     * The stored key must already exist; a missing entry throws NullPointerException here. The
     * digest is taken over the decoded key bytes, not the base64 text.
     */
    @Suppress("SpellCheckingInspection")
    suspend operator fun invoke(scope: CoroutineScope): String =
        core.storage.getPlainText("a_publicSDKToServerKey")!!.base64Decode().sha256().toHex()
}
