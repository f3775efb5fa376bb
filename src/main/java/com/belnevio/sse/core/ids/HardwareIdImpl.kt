/*
 * Builds a device ID from P2P MAC address sources. It asks four sources in a fixed order and keeps
 * the first one that yields a value. That value is hashed twice with SHA-256 and stored in
 * cachedId. id() returns "" when no source answers, while idOrNull() returns null.
 */
package com.belnevio.sse.core.ids

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.toSha256Hex

internal object HardwareIdImpl : IDeviceId {
    private var cachedId : String? = null
    private val storageKeyValue = "a_hardId"

    /**
     * Returns the unique identifier for this device. Our IDs are a sha256 sha256 ID based on
     * P2P MAC addresses
     */
    override fun id() : String {
        // The list order sets the priority, so the OS source wins over the others whenever it
        // gives a value.
        return MMECore.instance.run {
            listOf(
                ids.get(IDs.P2PAddressFromOS),
                ids.get(IDs.P2PAddressFromIpCmd),
                ids.get(IDs.P2PAddressFromNetInterface),
                ids.get(IDs.P2PAddressFromFileLoc)
            )
        }.firstOrNull { it.idFromCacheOrNull() != null }
            ?.let {
                // The address is hashed to hex and trimmed, and then that hex string is hashed
                // again.
                it.idFromCacheOrNull()?.toSha256Hex()?.trim()?.toSha256Hex()
            }?.also {
                cachedId = it
            } ?: ""
    }
    override fun idOrNull() : String? {
        return MMECore.instance.run {
            listOf(
                ids.get(IDs.P2PAddressFromOS),
                ids.get(IDs.P2PAddressFromIpCmd),
                ids.get(IDs.P2PAddressFromNetInterface),
                ids.get(IDs.P2PAddressFromFileLoc)
            )
        }.firstOrNull { it.idFromCacheOrNull() != null }
            ?.let {
                it.idFromCacheOrNull()?.toSha256Hex()?.trim()?.toSha256Hex()
            }?.also {
                cachedId = it
            }
    }
    override fun getStorageKey(): String = storageKeyValue

    override fun idFromCache(): String {
        // Once cachedId is set, the sources are never asked again.
        return cachedId ?: id()
    }

    override fun idFromCacheOrNull(): String? {
        return cachedId ?: idOrNull()
    }
}
