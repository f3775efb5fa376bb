/*
 * Derives a device identifier by hashing the cached Android and DRM identifiers together with this
 * app's uid into a SHA-256 hex string. Every id-returning path ends in id(), which recomputes the
 * hash and overwrites cachedId, so the cache only saves work in idFromCache() and
 * idFromCacheOrNull(). The Android and DRM providers must be registered in MMECore.instance.ids
 * before any call, because they are looked up with a non-null assertion. The public counters are
 * reshuffled by arithmetic checks whose outcome never reaches a returned value.
 */
package com.belnevio.sse.core.ids

import android.content.pm.PackageManager
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.toSha256Hex
import app.telemetry.RotatingRng
import app.telemetry.SplitMixRng
import app.telemetry.StateMixer
import app.telemetry.StringDecryptor
import java.lang.reflect.InvocationTargetException

internal object AnomalyIdImpl : IDeviceId {
    // Opaque-predicate counters; they are shuffled on every call but never change a result.
    @JvmField
    var state = 69
    @JvmField
    var offset = constantOne()
    @JvmField
    var modulus = constantTwo()
    @JvmField
    var remainderCheck = constantZero()
    private val storageKeyName = ""
    private var cachedId: String? = null

    // SHA-256 of the Android ID, the DRM ID and the app's uid.
    private fun computeHashedId(): String {
        val ctx = MMECore.instance.appContext
        val idp: IMMECore = MMECore.instance
        var local = state
        if ((local + offset) * local % modulus != constantZero()) {
            state = constantSeventyFive()
            remainderCheck = 51
        }
        val pmClass = Class.forName(StringDecryptor.decodeWithOneCharDecoder("", (StateMixer.nextInt() xor 0x7c6a691b).toChar(), (SplitMixRng.nextInt() xor 0x10b1325a).toChar()))
        val name: String = StringDecryptor.decodeWithTwoCharDecoder("", (RotatingRng.nextInt() xor 0x373f92ac).toChar(), (StateMixer.nextInt() xor 0x7c6a69b3).toChar(), (RotatingRng.nextInt() xor 0x373f923b).toChar())
        // The class and method names are decoded at run time. getMethod with an empty parameter
        // array selects a no-argument method, which is invoked on the app context, and its result
        // is then used as the PackageManager.
        val method = pmClass.getMethod(name, *arrayOf<Class<*>>())
        var uid = 0
        try {
            val pm = try {
                method.invoke(ctx)
            } catch (it: InvocationTargetException) {
                // Unwraps the reflective wrapper so the outer catch receives and logs the
                // underlying exception.
                throw it.cause ?: it
            }
            // Flag 0 requests the plain ApplicationInfo, and only its uid is read.
            val appInfo = (pm as PackageManager).getApplicationInfo(ctx.packageName, constantZero())
            uid = appInfo.uid
        } catch (t: Exception) {
            t.bio()
            run {
                local = state
                if ((local + offset) * local % modulus != remainderCheck) {
                    state = 9
                    remainderCheck = constantSeventyFive()
                }
            }
        }
        // No separators are inserted: Android ID "ab", DRM ID "cd" and uid 10123 give "abcd10123"
        // before hashing. Each provider's idFromCache() may read its source on first use.
        val combined = "${idp.ids[IDs.Android]!!.idFromCache()}${idp.ids[IDs.Drm]!!.idFromCache()}$uid"
        return combined.toSha256Hex()
    }

    override fun id(): String {
        val computed = computeHashedId()
        var local = state
        if ((local + offset) * local % modulus != constantZero()) {
            state = 19
            remainderCheck = 93
        }
        local = state
        if ((local + offset) * local % modulus != remainderCheck) {
            state = constantSeventyFive()
            remainderCheck = constantSeventyFive()
        }
        // Each call replaces the cached value with the freshly computed hash.
        cachedId = computed
        return computed
    }

    /**
     * Never returns null, because it always recomputes through id().
     */
    override fun idOrNull(): String {
        var local = state
        if ((local + offset) * local % modulus != constantZero()) {
            if ((constantOne() + local) * state % modulus != remainderCheck) {
                state = 16
                remainderCheck = 72
            }
            state = constantSeventyFive()
            remainderCheck = 44
        }
        return id()
    }

    override fun idFromCache(): String {
        val tmp = cachedId
        var tmpContainer = tmp
        var local: Int
        if (tmpContainer == null) {
            local = state
            if ((local + offset) * local % modulus != constantZero()) {
                state = constantSeventyFive()
                remainderCheck = constantSeventyFive()
            }
            tmpContainer = id()
        }
        local = state
        if ((local + offset) * local % modulus != constantZero()) {
            state = 43
            remainderCheck = 55
        }
        return tmpContainer
    }

    /**
     * Recomputes only when nothing is cached, so this method also never returns null.
     */
    override fun idFromCacheOrNull(): String? = cachedId ?: id()

    override fun getStorageKey(): String {
        val tmp = storageKeyName
        var tmpContainer = tmp
        var local = state
        if ((local + offset) * local % modulus != constantZero()) {
            state = 66
            remainderCheck = constantSeventyFive()
        }
        // Returns the key field as declared; the check above touches only the counters.
        return tmpContainer
    }

    @JvmStatic
    fun constantTwo() = 2

    @JvmStatic
    fun constantSeventyFive() = 75

    @JvmStatic
    fun constantZero() = 0

    @JvmStatic
    fun constantOne() = 1
}
