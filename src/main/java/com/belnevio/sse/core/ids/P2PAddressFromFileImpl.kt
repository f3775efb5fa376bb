package com.belnevio.sse.core.ids

import android.content.pm.PackageManager
import com.belnevio.sse.ext.bio
import java.io.File

/**
 * Reads the P2P MAC address from the file system.
 */
internal object P2PAddressFromFileImpl : IDeviceId {
    private var cachedAddress : String? = null

    /**
     * Matches six hex pairs with one separator, either '-' or ':', used consistently through the
     * backreference; "aa:bb:cc:dd:ee:ff" passes, "aa:bb-cc:dd:ee:ff" fails.
     */
    private val macPattern = """^(?:[[a-fA-F0-9]]{2}([-:]))(?:[[a-fA-F0-9]]{2}\1){4}[[a-fA-F0-9]]{2}$""".toRegex()

    /**
     * This method is responsible for the entire implementation of this interface
     * will read the file system, if available, and attempt to read out the Mac address
     * for the P2P connection
     */
    private fun readP2PAddress() : String? {
        return try {
            val file = File("/sys/class/net/p2p0/address")
            // A missing or unreadable file yields null rather than an exception.
            if (file.exists() && file.canRead()) {
                file.readText().trim()
                    .takeIf { macPattern.matches(it) }
            } else {
                null
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } catch (e: Exception) {
            // Other read failures are passed to bio() and reported as null.
            e.bio()
            null
        }
    }
    override fun getStorageKey(): String = "a_p2pFile"

    override fun id(): String {
        // Only a successful read updates the cache, so a failed read keeps the earlier address.
        return readP2PAddress()?.also { cachedAddress = it } ?: ""
    }

    override fun idFromCache(): String {
        return cachedAddress ?: id()
    }

    override fun idFromCacheOrNull(): String? {
        return cachedAddress ?: idOrNull()
    }

    override fun idOrNull(): String? {
        return readP2PAddress()?.also { cachedAddress = it }
    }
}
