package com.belnevio

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.mmecontroller.PendingMessagesTypeToken
import com.solletor.AppTestRunner
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import sdkserver.SdkServer
import java.util.concurrent.CountDownLatch

/** The payload facade, started behind the server-keys check; server replies are the stand-in's, sealed for this SDK. */
@RunWith(AppTestRunner::class)
class MMEImplTest {
    private lateinit var server: SdkServer
    private val mme get() = MMEImpl.instance

    @Before
    fun registered() {
        startEngine()
        server = SdkServer(SDK_SERVER_PORT)
        initializedBehindServerKeysCheck(server)
        val lists = "{\"type\":\"registration_response\",\"data\":{\"signature_lists\":[" +
            "{\"type\":\"signature_list\",\"data\":{\"type\":\"malware\",\"version\":\"7\",\"entry\":[{\"apps\":[{\"Trojan\":\"com.bad.app\"}]},{\"dexApps\":[]}]}}," +
            "{\"type\":\"signature_list\",\"data\":{\"type\":\"root\",\"version\":\"3\",\"entry\":[{}]}}]}}"
        val reply = awaitCallback<Map<String, Any>> { mme.handlePayload(server.seal("[$lists,$LICENSED]", sdkKey()), it) }
        assertNull(reply.second)
        assertEquals(mapOf("malware" to "7", "root" to "3"), reply.first)
    }

    @After
    fun stop() = server.close()

    @Test
    fun registrationReplyStoresListsAndRootDetectionReadsThem() {
        assertTrue(mme.isRegistered())
        assertEquals("7", mme.getListVersion("MW_SIG"))

        var root: InMobileException? = null
        val done = CountDownLatch(1)
        mme.getRootDetectionState(false) { _, error -> root = error; done.countDown() }
        assertTrue(done.awaitOnMain())

        // The stored root list is read through a look-up whose key was stripped from this build.
        assertEquals("6013:25257", root!!.errorCode)
    }

    @Test
    fun whiteboxItemIsCreatedReadUpdatedAndDestroyed() {
        mme.whiteBoxCreateItem("card", "1234".toByteArray())
        assertArrayEquals("1234".toByteArray(), mme.whiteBoxReadItem("card"))
        mme.whiteBoxUpdateItem("card", "5678".toByteArray())
        assertArrayEquals("5678".toByteArray(), mme.whiteBoxReadItem("card"))
        mme.whiteBoxDestroyItem("card")

        val error = runCatching { mme.whiteBoxReadItem("card") }.exceptionOrNull() as InMobileException
        assertTrue(error.errorCode, error.errorCode.startsWith("6017:"))
    }

    @Test
    fun pendingMessagesReplyAndDeviceToken() {
        val messages = "{\"type\":\"customer_messages\",\"data\":{\"items\":[{\"confirmationID\":\"c1\",\"priority\":\"high\"}]}}"
        val reply = awaitCallback<Map<String, Any>> { mme.handlePayload(server.seal("[$messages]", sdkKey()), it) }

        val items: List<InAuthenticateMessage> =
            MMECore.instance.serializer.deserialize(reply.first!!["messages"] as String, PendingMessagesTypeToken().type)
        assertEquals("c1", items.single().confirmationID)
        assertEquals("high", items.single().priority)
        // No token is stored yet, so this one is not the stored one.
        assertFalse(mme.isDeviceTokenUpdated("token-1"))
        assertFalse(mme.isDeviceTokenUpdated(null))
    }

    @Test
    fun payloadCallReportsItsErrorThroughTheCallback() {
        // Every payload carries device data read through look-ups whose strings were stripped.
        val (payload, error) = awaitCallback<ByteArray> { mme.generateRegistrationPayload(null, null, it) }

        assertNull(payload)
        assertEquals("6002", error!!.errorCode)
    }

    @Test
    fun unRegisterForgetsTheRegistration() {
        val (_, error) = awaitCallback<ByteArray> { cb -> mme.unRegister { data, e -> cb.onComplete(data, e) } }

        assertNull(error)
        assertFalse(mme.isRegistered())
    }
}
