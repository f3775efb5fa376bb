package com.belnevio.sse.models

/** The server's keys message: its signing and encryption keys, signed by the SDK's root key. */
data class ServerKeys(
    val signingPubKey: String,
    val encryptionPubKey: String,
    val signature: String
)
