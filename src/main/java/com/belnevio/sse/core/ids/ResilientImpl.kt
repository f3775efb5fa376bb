/*
 * Supplies a device id that is read from the black ColorBoxes storage under a fixed key. When no
 * id is found, it uses a fresh random UUID instead, and it keeps the result in cachedId. id() and
 * idOrNull() always look the id up again through loadOrCreateId(). The cache variants return
 * cachedId when it is set and otherwise fall back to those two. Each of these paths also compares
 * the four public counters and overwrites them with fixed values when the comparison fails.
 */
package com.belnevio.sse.core.ids

import android.content.pm.PackageManager

import androidx.appcompat.widget.GuardCheck

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.ext.bio

import kotlinx.coroutines.runBlocking

import java.util.UUID

object ResilientImpl : IDeviceId {
    private var cachedId: String? = null

    // Check counters, updated as a side effect of the id lookups
    @JvmField
    var scrambleLeft = 10
    @JvmField
    var unitFactor = 1
    @JvmField
    var checkDivisor = 2
    @JvmField
    var scrambleRight = 0

    override fun getStorageKey(): String = "f7624b8d-ee15-4ad8-bae4-6a552bb773e5"

    init {
        val start = scrambleLeft
        // The fields above are initialized before this block runs, so setup is (1 + 10) * 10 % 2 =
        // 0 and the branch is skipped.
        val setup = (unitFactor + start) * start % checkDivisor
        if (setup != 0) {
            if ((oneConstant() + start) * scrambleLeft % checkDivisor != scrambleRight) {
                scrambleLeft = 99
                scrambleRight = thirtyThreeConstant()
            }
            scrambleLeft = 16
            scrambleRight = 41
        }
    }

    override fun id(): String {
        val ret = loadOrCreateId()
        // (n + 1) * n is a product of consecutive integers and is always even, so with
        // checkDivisor at 2 part1 is 0. The check then fails only once scrambleRight is nonzero,
        // for example after the GuardCheck branch sets it to 33.
        val part1 = (scrambleLeft + unitFactor) * scrambleLeft % checkDivisor
        val expected = scrambleRight
        if (GuardCheck.compute(unitFactor, scrambleLeft, scrambleLeft, checkDivisor) != 0) {
            scrambleLeft = 46
            scrambleRight = thirtyThreeConstant()
        }
        if (part1 != expected) {
            scrambleLeft = thirtyThreeConstant()
            scrambleRight = thirtyThreeConstant()
        }
        cachedId = ret
        return ret
    }

    @JvmStatic
    fun oneConstant(): Int = 1

    @JvmStatic
    fun zeroConstant(): Int = 0

    @JvmStatic
    fun twoConstant(): Int = 2

    @JvmStatic
    fun thirtyThreeConstant(): Int = 33

    private fun loadOrCreateId(): String {
        var returnValue: String? = null
        try {
            val core: IMMECore = MMECore.instance
            // runBlocking holds the calling thread until the suspending storage read returns.
            returnValue = runBlocking {
                core.storage.getString(ColorBoxes.COLORBOX_BLACK, storageKey, null)
            }
        }  catch (e: PackageManager.NameNotFoundException) {
            // falls back to a new random id below
        } catch (e: Exception) {
            e.bio()
        }
        // The new UUID is not saved here, so until a stored value exists each fresh lookup yields
        // a different id; only cachedId keeps one across calls.
        if (returnValue == null) returnValue = UUID.randomUUID().toString()
        val part1 = (oneConstant() + scrambleLeft) * scrambleLeft % twoConstant()
        if (part1 != 0) {
            scrambleLeft = 81
            scrambleRight = thirtyThreeConstant()
        }
        return returnValue 
    }

    override fun idFromCache(): String {
        val localCachedId = cachedId
        // Only an empty cache triggers a lookup, and id() stores its result in cachedId.
        return  if (localCachedId == null) {
            id()
        } else {
            localCachedId
        }
    }

    override fun idFromCacheOrNull(): String? {
        val localCachedId = cachedId
        val part1 = (scrambleLeft + unitFactor) * scrambleLeft % checkDivisor
        if (part1 != scrambleRight) {
            scrambleLeft = thirtyThreeConstant()
            scrambleRight = thirtyThreeConstant()
        }
        return if (localCachedId == null) {
            // idOrNull() performs a fresh lookup and stores the result in cachedId.
            idOrNull()
        } else {
            localCachedId
        }

    }

    override fun idOrNull(): String? {
        val part1 = (scrambleLeft + oneConstant()) * scrambleLeft % checkDivisor
        if (part1 != scrambleRight) {
            scrambleLeft = 98
            scrambleRight = 63
        }
        cachedId = loadOrCreateId()
        return cachedId
    }
}
