package com.belnevio

import com.solletor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import sdkserver.SdkServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The wrapper starts from assets/inmobile.properties and its server-keys asset. */
@RunWith(AppTestRunner::class)
class MMEWrapperTest {

    @Test
    fun startReadsItsSettingsAndStopsAtTheServerKeysCheck() {
        startEngine()
        SdkServer(SDK_SERVER_PORT).use { server ->
            var outcome: Triple<Boolean, Map<String, Any>?, InMobileException?>? = null
            val done = CountDownLatch(1)
            MMEWrapper.start { success, result, e -> outcome = Triple(success, result, e); done.countDown() }

            assertTrue(done.await(20, TimeUnit.SECONDS))
            assertFalse(outcome!!.first)
            // The shipped server keys carry no signature from the SDK's embedded key.
            assertEquals("9000:1512", outcome!!.third!!.errorCode)
            assertTrue(server.requests.isEmpty())
        }
    }
}
