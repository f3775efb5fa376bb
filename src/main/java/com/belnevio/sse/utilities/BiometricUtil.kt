/*
 * Hashes the IDs of enrolled fingerprints into a device-access value, and appends timestamped
 * authentication results to a capped list in grey color-box storage. Both methods reach shared
 * state through MMECore.instance. The append runs on a background IO scope, so the caller returns
 * before the write happens. The stored list goes in and out through the core serializer as an
 * array of BiometricResult.
 */
package com.belnevio.sse.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import kotlinx.coroutines.Job
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.toSha256Hex
import com.belnevio.sse.models.BiometricResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BiometricUtil {
    private val scope = CoroutineScope(Dispatchers.IO + Job())


    private fun getIsoDateTime(): String {
        // The pattern yields local time with a numeric zone offset such as +0100. Each call builds
        // a new formatter because SimpleDateFormat is not thread-safe and this runs on IO threads.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH)
        val newDate = Date()
        return dateFormat.format(newDate)
    }

    /**
     * Returns the SHA-256 hex of the list of enrolled fingerprint IDs.
     * Returns an empty string on API 28+, when no fingerprint hardware or enrolled
     * fingerprint is found, or if an error occurs.
     */
    @SuppressLint("MissingPermission")
    fun getDeviceAccessStatus(): String {
        val core = MMECore.instance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ""
        }
        return try {
            val fpManager = core.appContext.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager

            if (fpManager?.isHardwareDetected == true) {
                // Enrolled fingerprints and their IDs are read through reflection
                val enrolledFingerprints = fpManager::class.java.getMethod("getEnrolledFingerprints").invoke(fpManager) as? List<*>
                    ?: return ""

                val fingerprint = enrolledFingerprints.firstOrNull() ?: return ""
                // The method is looked up on the first element's class and reused for every
                // element. getMethod throws rather than returning null, so a missing method ends
                // in the catch.
                val fingerIdMethod = fingerprint::class.java.getMethod("getFingerId") ?: return ""

                // IDs 12 and 7 become the string "[12, 7]", which is then hashed, so list order
                // changes the result. Elements whose ID is not an Int are dropped.
                enrolledFingerprints
                    .mapNotNull { fingerIdMethod.invoke(it) as? Int }
                    .toString()
                    .toSha256Hex()
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Stores the authentication result in the app's color box storage.
     */
    fun storeAuthenticationResult(result: String) {
        scope.launch {
            val core = MMECore.instance
            val existing = core.storage.getString(
                ColorBoxes.COLORBOX_GREY,
                "a_fpResult"
            )

            val list: MutableList<BiometricResult> = if (existing == null) {
                // With no stored entry, a fresh list is started.
                mutableListOf()
            } else {
                core.serializer.deserialize(existing, Array<BiometricResult>::class.java)
                    .toMutableList()
            }

            // Once 20 results are stored, new ones are dropped rather than replacing old ones: the
            // 21st call returns without writing.
            if (list.size >= 20) return@launch

            // The timestamp is taken when the coroutine runs, not when the caller invoked this
            // method.
            list.add(BiometricResult(result, getIsoDateTime()))
            core.storage.putString(
                ColorBoxes.COLORBOX_GREY,
                "a_fpResult",
                core.serializer.serialize(list, Array<BiometricResult>::class.java)
            )
        }
    }
}
