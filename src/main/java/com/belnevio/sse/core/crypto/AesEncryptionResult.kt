package com.belnevio.sse.core.crypto

import javax.crypto.SecretKey

/**
 * Result of AES encryption including the generated key.
 *
 * @property iv Initialization vector used for the encryption.
 * @property aesKey [SecretKey] used for the encryption.
 * @property encryptedData Encrypted data.
 */
data class AesEncryptionResult(
    val iv: ByteArray,
    val aesKey: SecretKey,
    val encryptedData: ByteArray)
