/*
 * Supplies the device's Android ID, read from secure settings and lowercased, through the
 * IDeviceId calls, and keeps the last non-null read in memory. The cache-reading methods return
 * cachedId when it is set and otherwise fall through to a fresh read, so the first of them pays
 * for the settings lookup. The public Int fields are only read and reassigned by arithmetic
 * checks, and no returned value depends on them. getStorageKey hands back a fixed key name.
 */
package com.belnevio.sse.core.ids

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import java.util.Locale

internal object AndroidIdImpl : IDeviceId {
    // Opaque-predicate counters; they are shuffled on every call but never change a result.
    @JvmField
    var state = 16
    @JvmField
    var offset = constantOne()
    @JvmField
    var modulus = constantTwo()
    @JvmField
    var expectedRemainder = 0
    private val storageKeyName = "a_androidID"
    /**
     * Set only by id() and idOrNull(), and only with a non-null read; nothing clears it, so a
     * later change in the setting is seen only through those two methods.
     */
    private var cachedId: String? = null

    @SuppressLint("HardwareIds")
    private fun readAndroidId(context: Context): String? {
        // Any exception from the resolver lookup returns null at once, so the checks below run
        // only after a completed read.
        val out = try {
            val raw = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // A fixed English locale keeps the case mapping the same whatever the device locale
            // is; a null setting stays null.
            raw?.lowercase(Locale.ENGLISH)
        } catch (t: Exception) {
            t.bio()
            return null
        }
        run {
            val x = state
            if (out != null) {
                // With offset 1 and modulus 2 the product is of two consecutive integers and so is
                // even: state 16 gives 17 * 16 = 272, remainder 0, so this branch fires only if
                // those fields have been changed.
                if ((x + offset) * x % constantTwo() != 0) {
                    state = constantSeventyOne()
                    offset = constantSeventyOne()
                }
            } else if ((x + offset) * x % constantTwo() != expectedRemainder) {
                state = 21
                expectedRemainder = 18
            }
        }
        return out
    }

    override fun id(): String {
        val id = readAndroidId(MMECore.instance.appContext)
        run {
            val x = state
            if ((x + offset) * x % modulus != 0) {
                state = constantSeventyOne()
                expectedRemainder = constantSeventyOne()
            }
        }
        // A failed read leaves cachedId untouched, so idFromCache() retries the read on its next
        // call instead of reusing the fallback.
        if (id != null) {
            cachedId = id
            return id
        }
        // Fallback for an unreadable setting; it is returned but never cached.
        var tmpContainer = ""
        run {
            val x = state
            if ((x + constantOne()) * x % modulus != expectedRemainder) {
                state = 14
                expectedRemainder = constantSeventyOne()
            }
        }
        return tmpContainer
    }

    override fun idOrNull(): String? {
        val context = MMECore.instance.appContext
        run {
            val x = state
            if ((x + offset) * x % modulus != 0) {
                state = 23
                expectedRemainder = constantSeventyOne()
            }
            if ((x + offset) * state % modulus != expectedRemainder) {
                state = constantSeventyOne()
                expectedRemainder = 76
            }
        }
        val out = readAndroidId(context)
        if (out != null) {
            cachedId = out
        }
        return out
    }

    override fun idFromCache(): String {
        run {
            val x = state
            if ((x + offset) * x % modulus != 0) {
                state = 93
                expectedRemainder = constantSeventyOne()
            }
        }
        var out = cachedId
        run {
            val x = state
            if ((x + offset) * x % modulus != 0) {
                state = 60
                expectedRemainder = 40
            }
        }
        // On a cold cache this reads through id() and may therefore return its non-null fallback.
        if (out == null) {
            out = id()
        }
        return out
    }

    override fun idFromCacheOrNull(): String? {
        var tmp = cachedId
        run {
            val x = state
            if ((x + offset) * x % modulus != 0) {
                state = 16
                expectedRemainder = constantSeventyOne()
            }
        }
        // Unlike idFromCache(), this path goes through idOrNull(), so a failed read yields null.
        if (tmp == null) {
            run {
                val x = state
                if ((x + offset) * x % modulus != 0) {
                    state = constantSeventyOne()
                    expectedRemainder = 74
                }
            }
            tmp = idOrNull()
        }
        return tmp
    }

    override fun getStorageKey(): String {
        var tmpStorage = storageKeyName
        run {
            val x = state
            if ((x + constantOne()) * x % constantTwo() != 0) {
                state = constantSeventyOne()
                expectedRemainder = constantSeventyOne()
            }
        }
        // state is overwritten after the check, and the returned key does not depend on it.
        state = constantSeventyOne()
        return tmpStorage
    }

    @JvmStatic
    fun constantOne() = 1

    @JvmStatic
    fun constantSeventyOne() = 71

    @JvmStatic
    fun constantTwo() = 2
}
