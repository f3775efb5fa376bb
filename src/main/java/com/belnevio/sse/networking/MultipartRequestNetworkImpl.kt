/*
 * Sends a byte array to a server as a single multipart form part named "payload" over OkHttp and
 * turns the outcome into an InMobileResult. Each instance builds one client with long call, read
 * and write timeouts, a request-rebuilding interceptor and whatever NetworkInterceptors.inject
 * adds. sendBytes awaits the call, reads the body, closes the response and treats any 2xx code as
 * success. A failed or non-2xx call is reported as UNREACHABLE_HOST only when the network-state
 * permission is granted and no Wi-Fi, cellular or Ethernet transport is active.
 */
package com.belnevio.sse.networking

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.awaitBytes
import com.belnevio.sse.ext.awaitSuspend
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionGranted
import com.belnevio.sse.models.Payload
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

internal class MultipartRequestNetworkImpl : INetwork {

    private val httpClient: OkHttpClient = createHttpClient()
    /**
     * Built once and reused for every request, so each upload carries the same fixed part name and
     * filename.
     */
    private val payloadPartHeaders = Headers.Builder()
        .add(
            "Content-Disposition",
            "form-data; filename=\"file.txt\"; name=\"payload\""
        )
        .build()

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor { chain: Interceptor.Chain ->
                val url = chain.request()
                    .url
                    .newBuilder()
                    .build()
                // The URL goes through its builder with no changes, so the forwarded request keeps
                // the original target.
                val newRequest = chain.request().newBuilder().url(url).build()
                chain.proceed(newRequest)
            }

        // OkHttp runs application interceptors in the order they were added, so injected
        // interceptors see the request after the URL rebuild above.
        NetworkInterceptors.inject(builder)
        enableTls12OnPreLollipop(builder)

        return builder.build()
    }

    // Leaves the builder unchanged.
    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
        return client
    }

    override suspend fun sendBytes(serverUrl: String, data: ByteArray): InMobileResult<NetworkResponse> {
        val multipartBody = MultipartBody.Builder()
            .addPart(
                payloadPartHeaders,
                RequestBody.create("application/octet-stream".toMediaTypeOrNull(), data),
            )
            .setType(MultipartBody.FORM)
            .build()

        val request = Request.Builder()
            .url(serverUrl)
            .post(multipartBody)
            .build()

        // Both stay null if the call or body read throws, which makes the success check below
        // false.
        var response: NetworkResponse? = null
        var httpResponse: Response? = null
        try {
            httpResponse = httpClient.newCall(request).awaitSuspend()
            response = httpResponse.let {
                // A response with no body is stored as an empty array rather than null.
                NetworkResponse(it.code, it.body?.awaitBytes() ?: ByteArray(0))
            }
        } catch (ex: Exception) {
            ex.bio()
        } finally {
            // Closing in finally releases the connection even when reading the body threw.
            httpResponse?.close()
        }

        // A null response gives false because null is not in the range; for example 204 counts as
        // success and 302 does not.
        val success = response?.code in 200..299

        val permissionGranted = MMECore.instance.appContext.permissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)
        try {
            // Without the permission, a failure skips this check and falls through as a plain
            // unsuccessful result.
            if (permissionGranted && !success && !isNetworkAvailable()) {
                return InMobileResult(
                    error = InMobileException(
                        "UNREACHABLE_HOST",
                        "5121",
                        "Host cannot be reached due to a network error",
                    )
                )
            }
        } catch (e: Exception) {
            // An exception from the connectivity lookup becomes INTERNAL_ERROR_1 (5119) carrying
            // its message.
            e.bio()
            return InMobileResult(
                error = InMobileException(
                    "INTERNAL_ERROR_1",
                    "5119",
                    "Internal error making multipart request: ${e.message}"
                )
            )
        }

        // When the network is up, a non-2xx reply still returns its code and body with isSuccess
        // false and no error.
        return InMobileResult(
            isSuccess = success,
            result = response,
            error = null
        )
    }

    override suspend fun sendPayload(payload: Payload): InMobileResult<NetworkResponse> {
        TODO("Not yet implemented")
    }

    override fun preload() {
        // Not used
    }

    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        val cm = MMECore.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network gives null capabilities and so false; a network with only other
        // transports also counts as unavailable.
        return with(cm.getNetworkCapabilities(cm.activeNetwork)) {
            this?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false
        }
    }

    companion object {
        /**
         * Applies separately to the whole call, each read and each write, while connecting gets 60
         * seconds.
         */
        private const val TIMEOUT_SECONDS = 300L
        private const val CONNECT_TIMEOUT_SECONDS = 60L
    }
}
