package com.belnevio.uba

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.tools.MultipartRequestUtil
import kotlinx.coroutines.runBlocking

/**
 * Object to assist in generating UBA byte arrays and sending them to a server
 */
object DataAbstraction {

    /**
     * Sends a UBA byte array to the given server URL and returns the result code, or null on failure
     */
    @JvmStatic
    fun sendUbaObject(data: ByteArray?, serverURL: String?): Int? {
        var resultCode: Int? = null
        // A null data or serverURL skips the request entirely and returns null.
        if(data != null && serverURL != null) {
            try {
                val result = MultipartRequestUtil.sendUbaBytes(data, serverURL)
                resultCode = result.get()
            } catch (e: PackageManager.NameNotFoundException) {
                // A NameNotFoundException returns null without going through bio(); any other
                // exception is passed to bio() and also leaves the result null.
                return resultCode
            } catch (e: Exception) {
                e.bio()
            }
        }
        return resultCode
    }

    /**
     * Generates a UBA byte array from the provided string, blocking until the payload is ready
     */
    @JvmStatic
    fun generate(label: String?): ByteArray ? {
        var byteArray: ByteArray ? = null
        // A null label skips generation and yields null.
        if(label != null) {
            val api = MMECore.instance.api

            // runBlocking holds the calling thread until the payload is ready, so calling this
            // from the main thread stalls it.
            byteArray = runBlocking {
                api.generateUbaPayload(label).result
            }
        }
        return byteArray
    }
}
