package com.belnevio

import android.os.Looper
import com.belnevio.sse.core.MMECore
import com.solletor.AppTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import java.util.concurrent.CountDownLatch

/** The online facade against the stand-in server. */
@RunWith(AppTestRunner::class)
class MMEControllerTest {
    private lateinit var server: SdkServer
    private val controller get() = MMEControllerImpl.instance

    @Before
    fun start() {
        startEngine()
        server = SdkServer(SDK_SERVER_PORT)
    }

    @After
    fun stop() = server.close()

    @Test
    fun initiateRefusesServerKeysNotSignedWithTheEmbeddedKey() {
        val (reply, error) = awaitCallback<Map<String, Any>> {
            controller.initiate(org.robolectric.RuntimeEnvironment.getApplication(), "guid", server.serverKeysMessage().toByteArray(), serverUrl = SDK_SERVER_URL, callback = it)
        }

        assertNull(reply)
        assertEquals("7000:1512", error!!.errorCode)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun listUpdateReportsThePayloadErrorThroughItsCallback() {
        initializedBehindServerKeysCheck(server)
        MMECore.instance.isRegistered = true
        var error: InMobileException? = null
        val done = CountDownLatch(1)
        controller.requestListUpdate(mutableListOf("ROOT_SIG", "LOG_CONFIG"), null, SDK_SERVER_URL) { _, e -> error = e; done.countDown() }

        assertTrue(done.awaitOnMain())
        // The payload carries device data read through look-ups stripped from this build.
        assertTrue(error!!.errorCode, error!!.errorCode.startsWith("7005"))
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun customerResponseToAMessageWithoutIdAnswersOnce() {
        val answers = mutableListOf<InMobileException?>()
        val done = CountDownLatch(1)
        controller.sendCustomerResponse("yes", InAuthenticateMessage(""), SDK_SERVER_URL) { _, e -> answers += e; done.countDown() }

        assertTrue(done.awaitOnMain())
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("3114"), answers.map { it!!.errorCode })
    }
}
