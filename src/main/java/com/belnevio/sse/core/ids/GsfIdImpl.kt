package com.belnevio.sse.core.ids

import android.annotation.SuppressLint
import android.net.Uri
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.base64Encode
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionGranted
import com.belnevio.sse.ext.xorWithPattern

internal object GsfIdImpl : IDeviceId {
    private var cachedId: String? = null

    private val gsfStorageKey = "a_googleServicesFrameworkId"
    override fun getStorageKey(): String = gsfStorageKey

    @SuppressLint("HardwareIds")
    private fun readGsfId(): String? {
        var rawId: String? = null
        try {
            val context = MMECore.instance.appContext
            if (context.permissionGranted("com.google.android.providers.gsf.permission.READ_GSERVICES")) {
                val uri = Uri.parse("content://com.google.android.gsf.gservices")
                context.contentResolver.query(uri, null, null, arrayOf("android_id"), null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst() && cursor.columnCount > 1) {
                            val idLong = cursor.getString(1).toLong()
                            rawId = java.lang.Long.toHexString(idLong)
                        }
                    }
            }
        } catch (e: Exception) {
            e.bio()
        }

        return rawId?.let {
            val obfuscated = it.xorWithPattern(intArrayOf())
            obfuscated?.base64Encode()
        }
    }

    override fun id(): String {
        val gsfId = readGsfId()
        if (gsfId == null) {
            return ""
        } else {
            cachedId = gsfId
            return gsfId
        }
    }

    override fun idOrNull(): String? {
        val gsfId = readGsfId()
        if (gsfId != null) {
            cachedId = gsfId
        }
        return gsfId // Can be null
    }

    override fun idFromCache(): String? = cachedId ?: id() // Always returns non-null due to id()

    override fun idFromCacheOrNull(): String? = cachedId ?: idOrNull()

}
