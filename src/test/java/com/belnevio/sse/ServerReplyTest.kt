package com.belnevio.sse

import android.os.Build
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.ApiCoreImpl
import com.belnevio.sse.core.api.Entitlements
import com.belnevio.sse.core.providers.CoreProvider
import com.solletor.AppTestRunner
import kotlinx.coroutines.runBlocking
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec

/**
 * The server's reply, signed and encrypted with keys this test makes. The test starts behind
 * initialize's server-keys check: storage holds the server keys as initialize stores them once the
 * check has passed (the check itself needs the SDK's embedded key, whose signer is the server's).
 */
@RunWith(AppTestRunner::class)
class ServerReplyTest {
    private val serverSigning = rsa()
    private val otherSigning = rsa()

    @Before
    fun initializedEngine() = runBlocking {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        Robolectric.setupContentProvider(CoreProvider::class.java, "com.wkt.onetravel.android.belnevio.coreprovider")
        val core = MMECore.instance
        core.storage.putPlainText(ApiCoreImpl.PREF_SERVER_KEYS_MSG,
            "{\"signingPubKey\":\"${b64(serverSigning.public.encoded)}\",\"encryptionPubKey\":\"${b64(rsa().public.encoded)}\",\"signature\":\"\"}")
        core.isInitialized = true
    }

    @Test
    fun signedReplyRegistersAndProvisions() = runBlocking {
        val api = MMECore.instance.api
        val result = api.handlePayload(reply(serverSigning.private, "0.m1"))

        assertTrue(result.error?.toString(), result.isSuccess)
        assertTrue(MMECore.instance.isRegistered)
        assertTrue(api.hasEntitlement(Entitlements.UBA, false))
        assertFalse(api.hasEntitlement(Entitlements.GDIS, false))
    }

    @Test
    fun replyNotSignedByTheServerKeyIsRefused() = runBlocking {
        val result = MMECore.instance.api.handlePayload(reply(otherSigning.private, "0.m2"))

        assertFalse(result.isSuccess)
        assertEquals("8001", result.error!!.errorCode)
        assertFalse(MMECore.instance.isRegistered)
    }

    private fun reply(signingKey: PrivateKey, messageId: String): ByteArray {
        val body = ("{\"version\":\"1.1\",\"objs\":[{\"type\":\"server_instruction_set\",\"data\":{" +
            "\"settings\":{\"disabled_logs\":[],\"replay_detection\":{\"status\":\"enable\",\"threshold_time\":600}," +
            "\"sdk_debug_logging_state_enabled\":false},\"license\":{\"entitlements\":[\"inmobile\",\"uba\"]," +
            "\"expiration_date\":0}}}]}").toByteArray()
        val aesKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val encryptedBody = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, iv)) }.doFinal(body)
        // The AES key is wrapped for the SDK's own RSA key.
        val sdkKey = MMECore.instance.crypto.generateRsaKeyPair("SDK_RSA_KEYS").publicKey
        val wrappedKey = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
            .apply { init(Cipher.ENCRYPT_MODE, sdkKey) }.doFinal(aesKey.encoded)
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val header = "{\"antiReplay\":{\"messageId\":\"$messageId\",\"time\":\"$time\"},\"crypto\":{" +
            "\"wrappedSymEnckey\":\"${b64(wrappedKey)}\",\"iv\":\"${b64(iv)}\"," +
            "\"body-md\":\"${b64(MessageDigest.getInstance("SHA-256").digest(body))}\"}}"
        val digest = b64(MessageDigest.getInstance("SHA-256").digest(header.toByteArray()))
        val signature = Signature.getInstance("SHA256WithRSA/PSS", BouncyCastleProvider())
            .apply { initSign(signingKey); update(digest.toByteArray()) }.sign()
        return ("{\"encryptedBody\":\"${b64(encryptedBody)}\",\"header\":{\"data\":\"${b64(header.toByteArray())}\"," +
            "\"digest\":\"$digest\",\"gzip\":false},\"integrity\":{\"signature\":\"${b64(signature)}\"}}").toByteArray()
    }

    private fun rsa(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    private fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
}
