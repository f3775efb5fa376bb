/*
 * Implements ICrypto on top of a file-backed Java KeyStore, covering AES-GCM, RSA-OAEP, RSA key
 * pairs, and RSA signing and verification. AES keys are stored as certificate entries:
 * generateAesKey wraps a fresh key into a certificate through storeAesKeyAsCertificate, and the
 * alias-based encryptAes/decryptAes recover it with extractAesKey. RSA key pairs are stored as key
 * entries together with a self-signed certificate. The in-memory keyStore is loaded once in init,
 * and each call that changes it (destroyKey, and generateAesKey or generateRsaKeyPair when the
 * alias is new) writes it back to keystore.jks through saveKeyStore. All public methods are
 * synchronized on the instance, so they use keyStore one call at a time.
 */
package com.belnevio.sse.core.crypto

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.base64Decode

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.MGF1ParameterSpec
import java.security.spec.RSAKeyGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.Calendar

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.ShortBufferException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SseLegacyCryptoImpl(context: Context) : ICrypto {
    /**
     * Holds every entry this class creates: AES keys as certificate entries and RSA pairs as key
     * entries. It is only persisted when saveKeyStore is called.
     */
    private val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())

    /**
     * Loads keystore.jks from the app's files directory with a null password if the file exists;
     * otherwise it starts an empty store in memory. The file is not created until the first save.
     */
    init {
        val file = File(context.filesDir.path + "/keystore.jks")
        if (!file.exists()) {
            keyStore.load(null)
        } else {
            keyStore.load(FileInputStream(context.filesDir.path + "/keystore.jks"), null)
        }
    }

    companion object {
        private val utf8 = Charset.forName("UTF-8")

        /**
         * This fixed PEM prefix goes in front of the Base64 key text. It ends with the XXX marker
         * that extractAesKey splits on.
         */
        private val certHeader = "-----BEGIN CERTIFICATE-----\nMIICkjCCAfugAwIBAgIBADANBgkqhkiG9w0BAQIFADA7MQswCQYDVQQGEwJVUzEN\nMAsGA1UEChMESmF2YTEdMBsGA1UECxMUU3VuSlNTRSBUZXN0IFNlcml2Y2UwHhcN\nMTExMTE4MTExNDA0WhcNMzIxMDI4MTExNDA0WjA7MQswCQYDVQQGEwJVUzENMAsG\nA1UEChMESmF2YTEdMBsGA1UECxMUU3VuSlNTRSBUZXN0IFNlcml2Y2UwgZ8wDQYJ\nKoZIhvcNAQEBBQADgY0AMIGJAoGBAPGyB9tugUGgxtdeqe0qJEwf9x1Gy4BOi1yR\nwzDZY4H5LquvIfQ2V3J9X1MQENVsFvkvp65ZcFcy+ObOucXUUPFcd/iw2DVb5QXA\nffyeVqWD56GPi8Qe37wrJO3L6fBhN9oxp/BbdRLgjU81zx8qLEyPODhPMxV4OkcA\nSDwZTSxxAgMBAAGjgaUwgaIwHQYDVR0OBBYEFLOAtr/YrYj9H04EDLA0fd14jisF\nMGMGA1UdIwRcMFqAFLOAtr/YrYj9H04EDLA0fd14jisFoT+kPTA7MQswCQYDVQQG\nEwJVUzENMAsGA1UEChMESmF2YTEdMBsGA1UECxMUU3VuSlNTRSBUZXN0IFNlcml2\nY2WCAQAwDwYDVR0TAQH/BAUwAwEB/zALBgNVHQ8EBAMCAQYwDQYJKoZIhvcNAQEC\nBQADgYEAr8ExpXu/FTIRiMzPm0ubqwME4lniilwQUiEOD/4BQADgYEAr8ExpXu/F\nTIRiMzPmubZZZZZZZZZZZZZZXXX\n"
            .toByteArray(utf8)
        /**
         * This fixed PEM suffix starts with the second XXX marker, so the key text sits between
         * the two markers.
         */
        private val certFooter = "\nXXXRGvtM=\n-----END CERTIFICATE-----"
            .toByteArray(utf8)
    }

    /**
     * Expects X.509 SubjectPublicKeyInfo bytes and throws InvalidKeySpecException if they do not
     * parse as an RSA key.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun parsePublicKey(publicKeyBytes: ByteArray): PublicKey {
        val spec = X509EncodedKeySpec(publicKeyBytes)
        return KeyFactory.getInstance("RSA").generatePublic(spec)
    }

    /**
     * Generates a 12-byte random IV, which is the length that every AES-GCM method here copies or
     * strips.
     */
    private fun generateGcmIv(): ByteArray {
        val iv = ByteArray(12)
        val random = SecureRandom()
        random.nextBytes(iv)
        return iv
    }

    /**
     * Store the entire key into a certificate.
     *
     * @param keyAlias The alias for the AES Key
     * @param secretKey The AES Key
     */
    @Synchronized
    private fun storeAesKeyAsCertificate(keyAlias: String, secretKey: SecretKey) {

        // The AES key is buried in a certificate, between a fixed header and footer. The key is
        // padded with 28 zero bytes.
        val keyBytes = secretKey.encoded

        // Base64 encode the key bytes, and put the appropriate certificate headers and footers
        val b64Key = Base64.encode(keyBytes + ByteArray(28), Base64.NO_PADDING or Base64.NO_WRAP)
        // The certificate is assembled in the order header, key text, footer. For a 256-bit key,
        // the 32 key bytes plus 28 zero bytes make 60 bytes, which encode to 80 Base64 characters
        // with no padding and no line wrapping.
        ByteArrayOutputStream().use { outputStream ->
            outputStream.write(certHeader)
            outputStream.write(b64Key)
            outputStream.write(certFooter)
            val cert = outputStream.toByteArray()

            // If the assembled text does not parse as X.509, generateCertificate throws and no
            // entry is stored.
            val cf = CertificateFactory.getInstance("X.509")
            ByteArrayInputStream(cert).use {
                val aesCert = cf.generateCertificate(it)
                keyStore.setCertificateEntry(keyAlias, aesCert)
            }
        }
    }

    /**
     * Extract the AES key from the Certificate
     *
     * @param cert the certificate to extract the key from
     */
    @Synchronized
    private fun extractAesKey(cert: Certificate): SecretKey {
        // Takes the DER bytes of the stored certificate and re-encodes them to Base64 so the XXX
        // markers can be located.
        val cryptoKey = cert.encoded

        // The key is the Base64 segment between the "XXX" markers of the encoded certificate, less
        // the 28 zero bytes it was padded with
        val tmpKey = Base64.encodeToString(cryptoKey, Base64.DEFAULT).split("XXX".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        // Takes the segment between the first and second XXX. Base64.DEFAULT wraps lines, so the
        // newlines are removed before decoding.
        val bytes = tmpKey[1].replace("\n", "").base64Decode()
        // Drops the 28 padding bytes, so the 60 decoded bytes become the original 32-byte key.
        val key = bytes.toList().dropLast(28).toByteArray()
        return SecretKeySpec(key, "AES")
    }

    /**
     * Saves the keystore to a file.
     */
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    private fun saveKeyStore(context: Context, keyStore: KeyStore) {
        // Overwrites keystore.jks with the current in-memory store, using a null password, the
        // same as the load in init.
        val out = FileOutputStream(context.filesDir.path + "/keystore.jks")
        keyStore.store(out, null)
    }

    /**
     * Uses a 128-bit authentication tag, so each ciphertext is 16 bytes longer than its plaintext.
     */
    private fun createGcmParameterSpec(iv: ByteArray): AlgorithmParameterSpec {
        return GCMParameterSpec(128, iv, 0, iv.size)
    }

    /**
     * The alias must already hold a certificate written by generateAesKey; otherwise
     * getCertificate returns null and extraction fails.
     */
    @Synchronized
    override fun decryptAes(keyAlias: String, data: ByteArray): ByteArray {
        val cert = keyStore.getCertificate(keyAlias)
        val secretKey = extractAesKey(cert)
        return decryptAes(secretKey, data)
    }

    /**
     * Expects the layout written by encryptAes(secretKey, data): a 12-byte IV followed by
     * ciphertext and tag. If the tag check fails, doFinal throws.
     */
    @Synchronized
    override fun decryptAes(secretKey: SecretKey, data: ByteArray): ByteArray {
        val iv = ByteArray(12)
        System.arraycopy(data, 0, iv, 0, 12)

        val aesGmcCipher = Cipher.getInstance("AES/GCM/NoPadding")
        aesGmcCipher.init(Cipher.DECRYPT_MODE, secretKey, createGcmParameterSpec(iv))

        // Decrypts everything after the IV. For example, 128 input bytes leave 116 bytes of
        // ciphertext and tag, which decrypt to 100 bytes.
        return aesGmcCipher.doFinal(data, 12, data.size - 12)
    }

    /**
     * Pairs with encryptAes(data), which returns the IV separately, so here data holds no IV
     * prefix.
     */
    @Synchronized
    override fun decryptAes(secretKey: SecretKey, iv: ByteArray, data: ByteArray): ByteArray {
        var decryptedData = ByteArray(0)

        try {
            val aesGmcCipher = Cipher.getInstance("AES/GCM/NoPadding")

            aesGmcCipher.init(Cipher.DECRYPT_MODE, secretKey, createGcmParameterSpec(iv))

            decryptedData = aesGmcCipher.doFinal(data)
        } catch (e: Exception) {
            // Any failure, including a failed tag check, is passed to bio and the method returns
            // an empty array rather than throwing.
            e.bio()
        }

        return decryptedData
    }

    /**
     * The OAEP parameters must match those in encryptRsa: SHA-1 for both the digest and MGF1, with
     * an empty label.
     */
    @Synchronized
    override fun decryptRsa(key: Key, data: ByteArray): ByteArray {
        val decryptionCipher = Cipher.getInstance("RSA/NONE/OAEPPadding")
        val oaepParams = OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)

        decryptionCipher.init(Cipher.DECRYPT_MODE, key, oaepParams)
        return decryptionCipher.doFinal(data)
    }

    @Synchronized
    override fun destroyKey(keyAlias: String) {
        try {
            keyStore.deleteEntry(keyAlias)
            // The deletion is written to disk at once. Failures other than NameNotFoundException
            // are passed to bio and are not rethrown.
            saveKeyStore(MMECore.instance.appContext, keyStore)
        } catch (e: PackageManager.NameNotFoundException) {
            // Do nothing....
        } catch (e: Exception) {
            e.bio()
        }

    }

    /**
     * Generates a new random 256-bit key for each call and returns the IV, key and ciphertext
     * separately. The key is not stored in keyStore.
     */
    @Synchronized
    override fun encryptAes(data: ByteArray): AesEncryptionResult {
        val aesCipher =
            Cipher.getInstance("AES/GCM/NoPadding")
        val ivForCurrentCipher = generateGcmIv()

        val buffer: ByteArray
        val random = SecureRandom()
        val kg = KeyGenerator.getInstance("AES")
        kg.init(256, random)
        val symmetricKey = kg.generateKey()

        aesCipher.init(Cipher.ENCRYPT_MODE, symmetricKey,
                createGcmParameterSpec(ivForCurrentCipher))

        buffer = ByteArray(aesCipher.getOutputSize(data.size))
        // The buffer is sized by getOutputSize, so it holds the ciphertext plus the 16-byte tag.
        aesCipher.doFinal(data, 0, data.size, buffer)

        return AesEncryptionResult(ivForCurrentCipher, symmetricKey, buffer)
    }

    /**
     * Uses the AES key stored under the alias, so generateAesKey must have run for that alias
     * first.
     */
    @Synchronized
    override fun encryptAes(keyAlias: String, data: ByteArray): ByteArray {
        val cert = keyStore.getCertificate(keyAlias)
        val secretKey = extractAesKey(cert)
        return encryptAes(secretKey, data)
    }

    @Synchronized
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
     * The output is self-contained: the IV followed by the ciphertext and tag, which is the layout
     * decryptAes(secretKey, data) reads.
     */
    override fun encryptAes(secretKey: SecretKey, data: ByteArray): ByteArray {
        val iv = generateGcmIv()

        val aesCipher = Cipher.getInstance("AES/GCM/NoPadding")
        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, createGcmParameterSpec(iv))

        // For 100 input bytes, the buffer is 12 + 116 = 128 bytes.
        val buffer = ByteArray(12 + aesCipher.getOutputSize(data.size))
        System.arraycopy(iv, 0, buffer, 0, 12) // Prepend the IV to the returned data.
        // The ciphertext is written starting at offset 12, so it does not overwrite the IV.
        aesCipher.doFinal(data, 0, data.size, buffer, 12)

        return buffer
    }

    /**
     * The key bytes are X.509-encoded, and the OAEP settings match decryptRsa, so output from here
     * decrypts there with the paired private key.
     */
    @Synchronized
    override fun encryptRsa(publicKeyBytes: ByteArray, data: ByteArray): ByteArray {
        val pubKeySpec = X509EncodedKeySpec(publicKeyBytes)
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(pubKeySpec)

        val encryptionCipher = Cipher.getInstance("RSA/NONE/OAEPPadding")
        val oaepParams = OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
        encryptionCipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams)
        val ciphertext = encryptionCipher.doFinal(data)
        return ciphertext
    }

    @Synchronized
    override fun generateAesKey(keyAlias: String) {

        // Does nothing if the alias already holds any entry, so an existing key is never replaced
        // and nothing is saved.
        if (!keyStore.containsAlias(keyAlias)) {
            val kg = KeyGenerator.getInstance("AES")
            kg.init(256)
            val key = kg.generateKey() // Generate a key
            storeAesKeyAsCertificate(keyAlias, key) // Store the key as a certificate
            saveKeyStore(MMECore.instance.appContext, keyStore)

        }
    }

    /**
     * Returns the stored pair when the alias exists; otherwise it creates a 2048-bit pair with
     * exponent 65537, stores it, and saves the store.
     */
    @Synchronized
    override fun generateRsaKeyPair(alias: String): RsaKeyPair {
        if (!keyStore.containsAlias(alias)) {
            // Generate the RSA key pairs
            val gen = KeyPairGenerator.getInstance("RSA")
            gen.initialize(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
            val keyPair = gen.generateKeyPair()

            // Generate the X509 certificate
            val svInstance = Calendar.getInstance()
            // The validity period starts 26 hours in the past.
            svInstance.add(Calendar.HOUR_OF_DAY, -26)

            val exInstance = Calendar.getInstance()
            // The validity period ends 100 years from now.
            exInstance.add(Calendar.YEAR, 100)

            //Generate content signer
            val contentSigner = JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.private)

            //Build X509 cert holder
            val x509v3CertificateBuilder = JcaX509v3CertificateBuilder(
                    X500Name("CN=Subject"),
                    BigInteger.ONE,
                    svInstance.time,
                    exInstance.time,
                    X500Name("CN=CA"),
                    keyPair.public)
            val x509CertHolder = x509v3CertificateBuilder.build(contentSigner)
            val x509Certificate = JcaX509CertificateConverter().getCertificate(x509CertHolder)

            // The private key is stored with a null password, which is the same null that getKey
            // passes in the else branch.
            keyStore.setKeyEntry(alias, keyPair.private, null, arrayOf(x509Certificate))
            saveKeyStore(MMECore.instance.appContext, keyStore)

            return RsaKeyPair(keyPair.public, keyPair.private)
        } else {
            // Assumes the existing entry is an RSA key entry; the cast to PrivateKey fails for an
            // AES certificate entry stored under the same alias.
            val cert = keyStore.getCertificate(alias)

            val publicKey = cert.publicKey
            val privateKey = keyStore.getKey(alias, null) as PrivateKey

            return RsaKeyPair(publicKey, privateKey)
        }
    }

    /**
     * isKeyEntry is true only for key entries, so this returns true for aliases from
     * generateRsaKeyPair and false for AES aliases stored as certificate entries.
     */
    @Synchronized
    override fun keyAliasExists(alias: String): Boolean {
        return keyStore.isKeyEntry(alias)
    }

    @Synchronized
    override fun signWithRsa(privateKey: PrivateKey, data: ByteArray): ByteArray {
        // Uses RSA-PSS from a new BouncyCastleProvider instance. These signatures are checked by
        // verifyOpaqueObjectSignature, not by verifySignature.
        val signature = Signature.getInstance("SHA256WithRSA/PSS", BouncyCastleProvider())
        signature.initSign(privateKey)
        signature.update(data)

        return signature.sign()
    }

    /**
     * Verifies RSA-PSS signatures such as those produced by signWithRsa. It returns false when the
     * signature does not match, and throws if the key bytes do not parse.
     */
    @Synchronized
    override fun verifyOpaqueObjectSignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean {
        val verifier = Signature.getInstance("SHA256WithRSA/PSS", BouncyCastleProvider())
        val publicKey = parsePublicKey(publicKeyBytes)
        verifier.initVerify(publicKey)
        verifier.update(data)

        return verifier.verify(signatureBytes)
    }

    /**
     * Checks PKCS#1 v1.5 SHA256withRSA signatures from the default providers, which is a different
     * scheme from the PSS signatures that signWithRsa produces.
     */
    @Synchronized
    override fun verifySignature(publicKeyBytes: ByteArray, data: ByteArray, signatureBytes: ByteArray): Boolean {
        var publicKey: PublicKey

        val keySpec = X509EncodedKeySpec(publicKeyBytes)
        publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)

        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(publicKey)
        signature.update(data)

        return signature.verify(signatureBytes)
    }
}
