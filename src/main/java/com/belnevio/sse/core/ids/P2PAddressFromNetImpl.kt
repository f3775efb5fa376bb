/*
 * Reads the p2p0 hardware address through java.net.NetworkInterface and uses it as an IDeviceId
 * value, storing each successful read in cachedAddress for the cache-first accessors.
 */
package com.belnevio.sse.core.ids

import com.belnevio.sse.ext.bio
import java.net.NetworkInterface
import java.util.Locale

object P2PAddressFromNetImpl : IDeviceId {
    private var cachedAddress: String? = null

    private val storageKey = "a_p2pNetInterface"

    override fun getStorageKey(): String {
        return storageKey
    }

    private fun readP2pAddressFromNetInterface(): String? {
        return try {
            val networkInterface = NetworkInterface.getNetworkInterfaces().toList()
                .find { it.name == "p2p0" }
                ?: return null
            // A null hardware address ends the read with null rather than an empty string.
            val macAddress = networkInterface.hardwareAddress ?: return null
            // %02x prints a negative byte as unsigned, so -1 becomes ff, and each byte gives two
            // lowercase digits, as in aa:bb:cc:dd:ee:ff.
            macAddress.joinToString(":") { byte ->
                String.format(Locale.ENGLISH, "%02x", byte)
            }
        } catch (e: Exception) {
            e.bio()
            null
        }
    }

    override fun id(): String {
        val value = readP2pAddressFromNetInterface()
        if (value != null) {
            cachedAddress = value
            return value
        }
        return ""
    }

    override fun idFromCache(): String {
        return cachedAddress ?: id()
    }

    /**
     * A failed read returns null and leaves any earlier cached value in place.
     */
    override fun idOrNull(): String? {
        return readP2pAddressFromNetInterface()?.also { cachedAddress = it }
    }

    override fun idFromCacheOrNull(): String? {
        return cachedAddress ?: idOrNull()
    }
}
