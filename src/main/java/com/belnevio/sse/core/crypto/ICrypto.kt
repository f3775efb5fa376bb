package com.belnevio.sse.core.crypto

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.ShortBufferException

/**
 * **C**ryptographic interface provided by the SDK.
 */
interface ICrypto {

    /**
     * Encrypt data using AES.
     * if [keyAlias] exists the given AES key will be used,
     * else a new key with given name will be generated
     * @param keyAlias alias to be used in AndroidKeyStore
     * @param data data to be encrypted
     * @return encrypted data with IV as prefix
     */
    fun encryptAes(keyAlias: String, data: ByteArray): ByteArray


    /**
     * Encrypt data using AES
     * @param secretKey AES key to use
     * @param data data to be encrypted
     * @return encrypted data with IV as prefix
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
        ShortBufferException::class
    )
    /**
     * The returned array is the IV followed by the ciphertext, so the caller must store both
     * together; the decrypt overloads that take only a key read the IV back from that prefix. The
     * declared exceptions are checked in Java, so Java callers must catch or rethrow them, while
     * Kotlin callers are not forced to.
     */
    fun encryptAes(secretKey: SecretKey, data: ByteArray): ByteArray

    /**
     * Encrypt data using AES. Extract and return internally used secret key.
     *
     * @param data data to be encrypted
     * @return encrypted data
     */
    fun encryptAes(data: ByteArray): AesEncryptionResult

    /**
     * Decrypt data using AES
     * Note: this function assumes that the iv is prefixed in the encrypted data (encrypted data = iv|data)
     * @param keyAlias alias to be used in AndroidKeyStore
     * @param data data to be decrypted (with IV as prefix)
     * @return decrypted data
     */
    fun decryptAes(keyAlias: String, data: ByteArray): ByteArray


    /**
     * Decrypt data using AES and the provided secret key
     *
     * @param secretKey The AES key to use for decryption
     * @param data Data to be decrypted (with IV as prefix)
     * @return Decrypted data
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * Input must be in the exact layout produced by the key-based encryptAes, with the IV first
     * and the ciphertext after it. If the prefix is cut short, altered, or produced with a
     * different IV length, a different IV is used and the call fails or returns the wrong bytes.
     * When the IV is kept apart from the ciphertext, use the overload that takes the IV as its own
     * parameter instead.
     */
    fun decryptAes(secretKey: SecretKey, data: ByteArray): ByteArray

    /**
     * Decrypt data using AES and the provided IV and secret key
     *
     * @param secretKey The AES key to use for decryption
     * @param iv The initialization vector to use for decryption
     * @param data Data to be decrypted
     * @return Decrypted data
     */
    fun decryptAes(secretKey: SecretKey, iv: ByteArray, data: ByteArray): ByteArray

    /**
     * Decrypts a given data byte array using the specified RSA public or private key.
     *
     * @param key The RSA PublicKey or PrivateKey to use for decryption.
     * @param data The byte array containing the data to be decrypted.
     * @return The decrypted data as a ByteArray.
     */
    fun decryptRsa(key: Key, data: ByteArray): ByteArray

    /**
     * Generate and store AES key
     * @param keyAlias alias to be used in AndroidKeyStore
     */
    fun generateAesKey(keyAlias: String)

    /**
     * Generate and store RSA key pair
     * @param alias alias to be used in AndroidKeyStore
     */
    fun generateRsaKeyPair(alias: String): RsaKeyPair

    /**
     * Encrypt with the SDK provided public key
     *
     * @param publicKeyBytes sdk public key
     * @param data the data to encrypt
     * @return the result of the encryption
     */
    fun encryptRsa(publicKeyBytes: ByteArray, data: ByteArray): ByteArray

    /**
     * Verifies the signature of the server
     *
     * @param publicKeyBytes server public key
     * @param data the plain public key
     * @param signatureBytes the signature for the plain public key received from the server
     * @return true if signature is valid
     */
    fun verifySignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean

    /**
     * Sign the given byte array with specified RSA private key.
     *
     * @param privateKey The RSA private key to use for signing.
     * @param data The byte array to be signed.
     * @return The generated signature as a ByteArray.
     */
    fun signWithRsa(privateKey: PrivateKey, data: ByteArray): ByteArray

    /**
     * Verify the opaque object signed by the server.
     *
     * @param publicKeyBytes SDK public key bytes
     * @param data The opaque object blob
     * @param signatureBytes The signature over [data]
     * @return true if the signature is valid
     */
    fun verifyOpaqueObjectSignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean

    /**
     * Checks if a key with the given alias exists in the Android KeyStore.
     *
     * @param alias The alias of the key to check.
     * @return True if the key exists, false otherwise.
     */
    fun keyAliasExists(alias: String): Boolean

    /**
     * Destroys the key with the given alias from the Android KeyStore.
     *
     * @param keyAlias The alias of the key to destroy.
     */
    fun destroyKey(keyAlias: String)
}
