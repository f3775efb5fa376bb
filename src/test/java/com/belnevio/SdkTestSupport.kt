package com.belnevio

import android.os.Build
import android.os.Looper
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.api.InitKeysLambda
import com.belnevio.sse.core.providers.CoreProvider
import com.belnevio.sse.models.ServerKeys
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import sdkserver.SdkServer
import java.security.PublicKey
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Port of the stand-in server; inmobile.properties names it too. */
const val SDK_SERVER_PORT = 18094
const val SDK_SERVER_URL = "http://sdk.server.example:$SDK_SERVER_PORT/sdk"

/** Starts the engine as the manifest does (on API 23: Robolectric has no Android KeyStore). */
fun startEngine() {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
    Robolectric.setupContentProvider(CoreProvider::class.java, "com.wkt.onetravel.android.belnevio.coreprovider")
}

/**
 * Behind initialize's server-keys check (it needs the SDK's embedded key, whose signer is the real
 * server's): storage takes the stand-in's keys as initialize stores them once the check has passed.
 */
fun initializedBehindServerKeysCheck(server: SdkServer) = runBlocking {
    val core = MMECore.instance
    val keys = core.serializer.deserialize(server.serverKeysMessage(), ServerKeys::class.java) as ServerKeys
    coroutineScope { InitKeysLambda(core.storage, "com.wkt.onetravel.android", "00000000-0000-0000-0000-000000000000", server.serverKeysMessage(), keys)(this) }
    core.isInitialized = true
}

fun sdkKey(): PublicKey = MMECore.instance.crypto.generateRsaKeyPair("SDK_RSA_KEYS").publicKey

/** Runs an asynchronous SDK call and waits for its callback, which comes on the main thread. */
fun <T> awaitCallback(call: (InMobileCallback<T>) -> Unit): Pair<T?, InMobileException?> {
    val latch = CountDownLatch(1)
    var outcome: Pair<T?, InMobileException?> = null to null
    var onMain = false
    call(InMobileCallback { data, error -> outcome = data to error; onMain = Looper.myLooper() == Looper.getMainLooper(); latch.countDown() })
    check(latch.awaitOnMain()) { "no callback" }
    check(onMain) { "callback off the main thread" }
    return outcome
}

/** Waits for the latch while running the main looper, where the facades deliver their callbacks. */
fun CountDownLatch.awaitOnMain(): Boolean {
    val deadline = System.currentTimeMillis() + 20000
    while (count > 0 && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return count == 0L
}

const val LICENSED = "{\"type\":\"server_instruction_set\",\"data\":{\"settings\":{\"disabled_logs\":[],\"replay_detection\":" +
    "{\"status\":\"enable\",\"threshold_time\":600},\"sdk_debug_logging_state_enabled\":false},\"license\":" +
    "{\"entitlements\":[\"inmobile\",\"inauthenticate\"],\"expiration_date\":0}}}"
