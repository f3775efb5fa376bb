/*
 * Posts a byte payload to an endpoint through the core network layer and reports back a status
 * code, the response bytes or a result map. Each public entry point runs either on the caller's
 * thread or on a newly created cached thread pool, and ends in a private helper that blocks on the
 * send with runBlocking. Object sends also pass the response body to the core payload handler and
 * deliver its map, or an error map, to the callback.
 */
package com.belnevio.tools

import android.os.Looper
import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.networking.NetworkResponse
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.jvm.JvmStatic
import kotlin.jvm.JvmSuppressWildcards
import kotlinx.coroutines.runBlocking

object MultipartRequestUtil {

    @JvmStatic
    @Throws(InterruptedException::class)
    fun sendBytesForCode(endpoint: String, data: ByteArray): Int? {
        // Blocks the calling thread until the send finishes, and gives null when the network
        // result has no response.
        return runSendBytesForCode(endpoint, data)
    }

    @JvmStatic
    fun sendObjectNow(endpoint: String, objectData: ByteArray, sendObjectCallback: sendObjectCallback) {
        runSendObject(endpoint, objectData, sendObjectCallback)
    }

    @JvmStatic
    fun sendBytes(data: ByteArray, serverUrl: String): Future<ByteArray?> {
        // The returned Future yields the response body bytes, or null when there is no response.
        return Executors.newCachedThreadPool().submit(Callable { runSendBytesForData(serverUrl, data) })
    }

    @JvmStatic
    @Throws(InMobileException::class)
    fun sendObject(data: ByteArray, serverUrl: String, sendObjectCallback: sendObjectCallback) {
        Executors.newCachedThreadPool().submit(
                Runnable { runSendObject(serverUrl, data, sendObjectCallback) }
        )
    }

    @JvmStatic
    fun sendUbaBytes(data: ByteArray, serverUrl: String): Future<Int?> {
        return Executors.newCachedThreadPool().submit(
                Callable { runSendBytesForCode(serverUrl, data) })
    }

    @Throws(InterruptedException::class)
    private fun runSendBytesForCode(endpoint: String, payload: ByteArray): Int? {
        // Looper.prepare() throws if the calling thread already has a Looper, so it is called only
        // when the thread has none yet.
        if (Looper.myLooper() == null) Looper.prepare()
        return runBlocking {
            // A null result casts to a null NetworkResponse, so the code comes back null instead
            // of throwing.
            MMECore.instance.network.sendBytes(endpoint, payload).let { result ->
                (result.result as NetworkResponse?)?.code
            }
        }
    }

    @Throws(InterruptedException::class)
    private fun runSendBytesForData(endpoint: String, payload: ByteArray): ByteArray? {
        Looper.prepare()
        return runBlocking {
            MMECore.instance.network.sendBytes(endpoint, payload).let { result ->
                (result.result as NetworkResponse?)?.data
            }
        }
    }

    private fun runSendObject(
            endpoint: String,
            objectData: ByteArray,
            sendObjectCallback: sendObjectCallback) {
        if (Looper.myLooper() == null) Looper.prepare()
        runBlocking {
            MMECore.instance.network.sendBytes(endpoint, objectData).let { result: InMobileResult<NetworkResponse> ->
                if (!result.isSuccess || result.result == null) {
                    sendObjectCallback.onSendComplete(errorPayload(result))
                    return@runBlocking
                }

                // Only the response body goes to the payload handler, and its successful result
                // becomes the callback map.
                MMECore.instance.mme.handlePayload((result.result as NetworkResponse).data).let { serverResponse ->
                    if (serverResponse.isSuccess) {
                        @Suppress("UNCHECKED_CAST")
                        sendObjectCallback.onSendComplete(serverResponse.result!! as Map<String, Any?>)
                    } else {
                        sendObjectCallback.onSendComplete(errorPayload(serverResponse))
                    }
                }
            }
        }
    }

    /**
     * The map always has the same three keys, and a value is null when that part is missing. For
     * example, an error with no cause gives CAUSE null.
     */
    private fun errorPayload(result: InMobileResult<*>): Map<String, Any?> {
        return kotlin.collections.mapOf(
                "ERROR" to result.error?.message,
                "CODE" to result.error?.errorCode,
                "CAUSE" to result.error?.cause?.message
        )
    }

    @JvmSuppressWildcards
    interface sendObjectCallback {
        /**
         * Each path through runSendObject that finishes without throwing calls this exactly once.
         */
        fun onSendComplete(payloadMap: Map<String, Any?>)
    }
}
