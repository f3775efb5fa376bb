package com.belnevio.sse.core.ids

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.bio
import kotlinx.coroutines.runBlocking

/**
 * Advertising ID, read from the grey storage box under [storageKey].
 */
internal object AdvertisingIdImpl : IDeviceId {

    /**
     * Key into the grey box; changing it orphans previously stored IDs.
     */
    override fun getStorageKey(): String = "a_advertId"

    /**
     * Null when nothing is stored or the read failed.
     */
    override fun idOrNull(): String? = loadStoredId()

    override fun id(): String = loadStoredId()!!

    /** Reads the stored ID; throws if none is stored. */
    override fun idFromCache(): String = loadStoredId()!!

    /** Synchronous read of the cached storage ID. */
    override fun idFromCacheOrNull(): String? {
        val default = loadStoredId()
        return default
    }

    // Blocks until the storage read completes; failures yield null.
    private fun loadStoredId(): String? = runBlocking {
        // Both exception paths return null, so every accessor sees a failed read and a missing
        // entry alike; id() and idFromCache() then throw on the !!.
        try {
            MMECore.instance.storage.getString(
                ColorBoxes.COLORBOX_GREY,
                storageKey,
                null
            )
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            e.bio()
            null
        }
    }
}
