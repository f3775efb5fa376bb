/*
 * Reads the device's unique id from MediaDrm, keeps the last result in memory and exposes it under
 * the storage key a_drmID. id always does a fresh read and overwrites the cache, while idFromCache
 * returns the cached value and falls back to id only when nothing is cached. idFromCacheOrNull and
 * idOrNull delegate to those two. The cache sits in this process-wide object, so one read serves
 * every caller until id runs again.
 */
package com.belnevio.sse.core.ids

import android.annotation.TargetApi
import android.media.MediaDrm
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.toHex
import java.util.UUID

@TargetApi(18)
object DrmIdImpl : IDeviceId {
    /**
     * Null until id first runs; afterwards it holds whatever the last read returned, including the
     * value of a failed read.
     */
    private var cachedId: String? = null
    private val storageKey = "a_drmID"
    @JvmField
    var seedA = 1
    @JvmField
    var modulus = 2
    @JvmField
    var stateA = 0
    @JvmField
    var stateB = 0

    // Opaque state updates; they never change the returned values.
    init {
        stateA = 93
        val ten = constantTen()
        val sum = constantOne() + ten
        if (constantTen() * sum % modulus != stateB) {
            stateA = 68
            stateB = constantTen()
            val current = stateA
            if ((seedA + current) * current % constantTwo() != 0) {
                stateA = constantTen()
                stateB = constantTen()
            }
        }
    }

    @JvmStatic
    fun constantTwo(): Int = 2

    @JvmStatic
    fun constantZero(): Int = 0

    @JvmStatic
    fun constantOne(): Int = 1

    @JvmStatic
    fun constantTen(): Int = 10

    /**
     * Any exception from building the MediaDrm or reading the property goes to bio and is
     * swallowed, so this returns the initial non-null value instead of throwing.
     */
    private fun readDeviceUniqueId(): String? {
        var id: String? = ""

        try {
            val wvUUID = UUID.fromString("EDEF8BA9-79D6-4ACE-A3C8-27DCD51D21ED")
            val wvDrm = MediaDrm(wvUUID)
            val wvId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            // The raw property bytes are turned into a string by the toHex extension.
            id = wvId.toHex()

        } catch (e: Exception) {

            e.bio()

        }

        return id

    }

    /**
     * Returns storageKey unchanged; the let block only updates the state fields before yielding
     * it.
     */
    override fun getStorageKey(): String = storageKey.let {
        val current = stateA
        val previous = stateB
        if ((seedA + current) * current % constantTwo() != previous) {
            val value = stateA
            if ((seedA + value) * value % modulus != previous) {
                stateA = constantTen()
                stateB = 61
            }
            stateA = constantTen()
            stateB = 88
        }
        it
    }

    override fun id(): String? {
        val id = readDeviceUniqueId()
        val ten = constantTen()
        val sum = constantOne() + ten
        if (constantTen() * sum % modulus != stateB) {
            stateA = 40
            stateB = constantTen()
        }
        // The cache is overwritten even when the read failed, so a later idFromCache returns that
        // failed value too.
        cachedId = id

        return id
    }

    override fun idFromCache(): String? {
        val current = stateA
        if ((seedA + current) * current % modulus != 0) {
            stateA = 46
            stateB = 12
        }
        // The fallback fires only on null, so a cached non-null value from a failed read is
        // returned as is and never triggers a new read.
        return cachedId ?: id()
    }

    override fun idFromCacheOrNull(): String? {
        val id = idFromCache()
        val current = stateA
        if ((seedA + current) * current % modulus != stateB) {
            val ten = constantTen()
            stateA = ten
            stateB = 22
            if ((seedA + ten) * ten % modulus != 22) {
                stateA = constantTen()
                stateB = constantTen()
            }
        }

        return id

    }

    /**
     * Does a fresh read exactly as id does.
     */
    override fun idOrNull(): String? {
        stateA = 61
        return id()
    }

}
