/*
 * Initializes the core at process start through the ContentProvider onCreate hook, then reads an
 * application meta-data flag to decide whether to generate an RSA key pair under a fixed alias.
 * The provider serves no data: every query and mutation returns null or zero. On critical or
 * complete memory trim levels it passes the level to the memory-usage event handler.
 * Initialization and key generation failures are logged rather than thrown, so onCreate still
 * reports success.
 */
package com.belnevio.sse.core.providers

import android.content.ComponentCallbacks2
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.events.MemoryUsageEvents
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ACHelper

import java.lang.reflect.InvocationTargetException

import app.telemetry.StateMixer
import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StringDecryptor
import app.telemetry.XorRng

/**
 * CoreProvider is a ContentProvider responsible for initializing MMECore.
 */
class CoreProvider : ContentProvider() {
    /**
     * When the context is null, nothing is initialized and only an info message is logged.
     */
    override fun onCreate(): Boolean {
        context?.applicationContext?.let { appContext ->
            try {
                // On API 30 and newer, both calls receive the provider's own context; on older
                // versions the core gets the application context instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ACHelper.setContext(requireContext())
                    MMECore.initializeCore(requireContext())
                } else {
                    ACHelper.setContext(context!!)
                    MMECore.initializeCore(appContext)
                }
            } catch (exception: Exception) {
                Bio.e("initializeCore error", exception)
            }

            // Unit when the meta-data could not be read.
            val preempt: Any? = run {
                val result = try {
                    // Looks up the package manager getter by its encoded class and method names.
                    val getPackageManager = Class.forName(
                StringDecryptor.decodeWithOneCharDecoder(
                    "",
                    (RotatingRng.nextInt() xor 0x7c6a695b).toChar(),
                    (SplitMixRng.nextInt() xor 0x10b13250).toChar()
                )
            ).getMethod(
                StringDecryptor.decodeWithThreeCharDecoder(
                    "",
                    (XorRng.nextInt() xor 0xde1d096b.toInt()).toChar(),
                    (XorRng.nextInt() xor 0xde1d093e.toInt()).toChar(),
                    (StateMixer.nextInt() xor 0x373f9238).toChar()
                )
            )
                    try {
                        getPackageManager.invoke(appContext)
                    } catch (exception: InvocationTargetException) {
                        // Rethrows the real failure from the reflective call so the outer catch
                        // handles it like any other exception and yields Unit.
                        throw exception.cause!!
                    }
                } catch (exception: Exception) {
                    return@run Unit
                }
                // A null manager makes the non-null assertion below throw, which also falls back
                // to Unit.
                val manager = result as PackageManager?
                try {
                    val applicationInfo = manager!!.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                    applicationInfo.metaData.get("inmobile_preempt")
                } catch (exception: Exception) {
                    Unit
                }
            }

            // Only a meta-data value of exactly Boolean false skips key generation; a missing key
            // (null), Unit from a failed lookup, true, or any other value proceeds.
            if (preempt != false) {
                try {
                    MMECore.instance.crypto.generateRsaKeyPair("SDK_RSA_KEYS")
                } catch (exception: Exception) {
                    Bio.e("generateRsaKeyPair error", exception)
                }
            }
        } ?: Bio.i("InMobile failed to initialize. Application Context cannot be null.")

        // Reports the provider as created even when core initialization failed.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Lower trim levels are ignored; only these two trigger the clear-memory request.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            MemoryUsageEvents.onClearMemoryRequest(level)
        }
    }
}
