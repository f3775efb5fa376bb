/*
 * Performs AES-GCM and RSA encryption, decryption, signing and verification, and creates or
 * removes keys held in the Android Keystore. Alias-based methods look a key up in the single
 * keyStore loaded at construction and pass it to the matching key-based overload, so both paths
 * share one cipher setup. Every public method is synchronized on the instance, which serializes
 * use of that shared keyStore. There are two AES output layouts: the key-based encryptAes puts the
 * 12-byte IV in front of its output, while the key-free encryptAes returns the IV, key and
 * ciphertext separately for the three-argument decryptAes.
 */
package com.belnevio.sse.core.crypto

import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.belnevio.sse.ext.bio
import java.math.BigInteger
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.security.auth.x500.X500Principal

/**
 * KeyGenParameterSpec and the keystore key properties used below need API level 23.
 */
@TargetApi(Build.VERSION_CODES.M)
class SseKeystoreCryptoImpl : ICrypto {

    /**
     * Loaded once with a null parameter, the usual way to open the AndroidKeyStore provider; all
     * alias lookups and key generation go through this instance.
     */
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Decrypts data using AES/GCM algorithm
     */
    @Synchronized
    override fun decryptAes(keyAlias: String, data: ByteArray): ByteArray {
        // If the alias holds no secret-key entry, the lookup or the cast throws instead of
        // returning a result.
        val secretKey = (keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry).secretKey
        return decryptAes(secretKey, data)
    }

    @Synchronized
    override fun decryptAes(secretKey: SecretKey, data: ByteArray): ByteArray {

        // Read IV (first 12 bytes) from encrypted input
        val iv = ByteArray(12)
        // Input shorter than 12 bytes makes this copy throw, so data must have the layout produced
        // by the two-argument encryptAes.
        System.arraycopy(data, 0, iv, 0, 12)

        val gcmParameterSpec = GCMParameterSpec(128, iv, 0, 12)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)

        // Example: a 48-byte input gives IV bytes 0 to 11 and 36 bytes of ciphertext plus 16-byte
        // tag, which decrypt to 20 bytes of plaintext; a failed tag check throws here.
        return cipher.doFinal(data, 12, data.size - 12) // Ignore IV from start of buffer
    }

    @Synchronized
    override fun decryptAes(secretKey: SecretKey, iv: ByteArray, data: ByteArray): ByteArray {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Unlike the prefixed form, the IV length here is whatever the caller passes.
            val gsp = GCMParameterSpec(128, iv, 0, iv.size)
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gsp)

            cipher.doFinal(data)
        } catch (e: Exception) {
            // Any failure, including a tag mismatch, goes to bio and becomes an empty array, so
            // callers see failure only as an empty result.
            e.bio()
            byteArrayOf()
        }
    }

    @Synchronized
    override fun decryptRsa(key: Key, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("RSA/NONE/OAEPPadding")

        // These OAEP parameters match those in encryptRsa, which decryption of its output depends
        // on.
        val spec = OAEPParameterSpec(
            "SHA-1",
            "MGF1",
            MGF1ParameterSpec.SHA1,
            PSource.PSpecified.DEFAULT
        )
        cipher.init(Cipher.DECRYPT_MODE, key, spec)
        return cipher.doFinal(data)
    }

    @Synchronized
    override fun destroyKey(keyAlias: String) {
        try {
            // Exceptions other than the first catch go to bio and are not rethrown, so this method
            // never fails with an exception.
            keyStore.deleteEntry(keyAlias)
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore this exception
        } catch (e: Exception) {
            e.bio()
        }
    }

    @Synchronized
    override fun encryptAes(data: ByteArray): AesEncryptionResult {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The IV, a fresh 256-bit key and the ciphertext are returned separately; unlike the
        // key-based overload, no IV is put in front of the bytes.
        val iv = generateIv()
        val secureRandom = SecureRandom()
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, secureRandom)

        // This key is generated in memory, not in the keystore, so the caller must keep it from
        // the result in order to decrypt.
        val key = keyGenerator.generateKey()
        val spec = GCMParameterSpec(128, iv, 0, iv.size)
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        // With a 128-bit tag the output is the input length plus 16, for example 20 bytes in and
        // 36 out.
        val outputSize = cipher.getOutputSize(data.size)
        val bytes = ByteArray(outputSize)
        cipher.doFinal(data, 0, data.size, bytes)

        return AesEncryptionResult(iv, key, bytes)
    }

    @Synchronized
    override fun encryptAes(keyAlias: String, data: ByteArray): ByteArray {
        val secretKey = (keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry).secretKey
        return encryptAes(secretKey, data)
    }

    @Synchronized
    override fun encryptAes(secretKey: SecretKey, data: ByteArray): ByteArray {
        val iv = generateIv()

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val spec = GCMParameterSpec(128, iv, 0, iv.size)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec)
        // Leaves room for the 12-byte IV prefix plus ciphertext and tag, so 20 bytes of data need
        // 48.
        val bytes = ByteArray(12 + cipher.getOutputSize(data.size))
        System.arraycopy(iv, 0, bytes, 0, 12) // Save IV

        // Skip first 12 bytes of buffer reserved for the IV
        // otherwise we'll overwrite 12 bytes of our
        // encrypted text. And say no to alloc/free
        cipher.doFinal(data, 0, data.size, bytes, 12)
        return bytes
    }

    @Synchronized
    override fun encryptRsa(publicKeyBytes: ByteArray, data: ByteArray): ByteArray {
        val publicKeySpec = X509EncodedKeySpec(publicKeyBytes)
        // publicKeyBytes must be an X.509 SubjectPublicKeyInfo encoding, the form returned by
        // PublicKey.getEncoded.
        val key = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec)
        val cipher = Cipher.getInstance("RSA/NONE/OAEPPadding")
        val spec = OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        return cipher.doFinal(data)
    }

    @Synchronized
    override fun generateAesKey(keyAlias: String) {

        // An existing key is kept, so repeated calls with the same alias never replace it.
        if (keyStore.containsAlias(keyAlias)) {
            return
        }

        val keyGenerator: KeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")

        // The key is limited to AES-GCM without padding, matching the cipher strings in encryptAes
        // and decryptAes.
        val builder = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)

        val principal = X500Principal("CN = Secured Preference Store, O = InAuth")

        // Turning off required randomized encryption lets callers supply their own IV to init,
        // which the keystore would otherwise reject.
        builder.setCertificateSubject(principal)
            .setCertificateSerialNumber(BigInteger.ONE)
            .setKeySize(256)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(false)

        val spec = builder.build()

        keyGenerator.init(spec)
        keyGenerator.generateKey()
    }

    @Synchronized
    override fun generateRsaKeyPair(alias: String): RsaKeyPair {
        // An existing alias returns early from inside the else branch with its stored certificate
        // public key and private key, so the settings below apply only to new pairs.
        val keyPairBuilder = if (keyStore.containsAlias(alias).not()) {
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_SIGN)
                .setKeySize(2048)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1, KeyProperties.SIGNATURE_PADDING_RSA_PSS)
        } else {
            return RsaKeyPair(keyStore.getCertificate(alias).publicKey, keyStore.getKey(alias, null) as PrivateKey)
        }

        // SHA-1 and SHA-256 digests cover the OAEP parameters of the RSA cipher and the SHA-256
        // PSS signature used elsewhere in this class.
        val keyPairSpec = keyPairBuilder.setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
            .setRandomizedEncryptionRequired(false)
            .build()

        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        keyPairGenerator.initialize(keyPairSpec)

        val keyPair = keyPairGenerator.generateKeyPair()
        val pubKey = keyPair.public
        val privKey = keyPair.private

        return RsaKeyPair(pubKey, privKey)
    }

    @Synchronized
    override fun keyAliasExists(alias: String): Boolean {
        // True only for key entries; an alias that holds just a certificate returns false.
        return keyStore.isKeyEntry(alias)
    }

    @Synchronized
    override fun signWithRsa(privateKey: PrivateKey, data: ByteArray): ByteArray {
        val sig = Signature.getInstance("SHA256WithRSA/PSS")
        // SHA-256 with MGF1-SHA-256, a 32-byte salt and trailer field 1;
        // verifyOpaqueObjectSignature uses the same values, so it checks signatures made here.
        val spec = PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1)
        sig.setParameter(spec)
        sig.initSign(privateKey)
        sig.update(data)
        return sig.sign()
    }

    @Synchronized
    override fun verifyOpaqueObjectSignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(publicKeyBytes))
        val sig = Signature.getInstance("SHA256WithRSA/PSS")
        sig.setParameter(PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1))
        sig.initVerify(publicKey)
        sig.update(data)
        return sig.verify(signatureBytes)
    }

    /**
     * Verifies a detached signature over a byte array against the specified key.
     *
     * @param publicKeyBytes byte array holding the bytes of the public key
     * @param data byte array holding the data to verify
     * @param signatureBytes byte array holding the detached signature over "data"
     * @return true if signature is valid, false if invalid
     */
    @Synchronized
    override fun verifySignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean {
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(publicKeyBytes))

        // This uses a different algorithm name than verifyOpaqueObjectSignature and sets no PSS
        // parameters.
        val signature = Signature.getInstance("SHA256WithRSAEncryption")
        signature.initVerify(publicKey)
        signature.update(data)
        return signature.verify(signatureBytes)
    }

    private fun generateIv(): ByteArray {
        // A 12-byte GCM nonce from a new SecureRandom on each call; the decrypt overloads read
        // exactly 12 bytes back.
        val iv = ByteArray(12)
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(iv)
        return iv
    }

    companion object
}
