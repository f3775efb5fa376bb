/*
 * Reads the hardware address of the p2p0 interface by running an ip/grep pipeline under /bin/sh,
 * and uses it as an IDeviceId value. Each call to id or idOrNull runs the pipeline again, and a
 * successful read is stored in cachedAddress. idFromCache and idFromCacheOrNull return that stored
 * value first. On failure, id returns an empty string while idOrNull returns null.
 */
package com.belnevio.sse.core.ids

import com.belnevio.sse.ext.bio
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object P2PAddressFromIpCmdImpl : IDeviceId {
    private var cachedAddress: String? = null

    /**
     * The pipeline keeps only the p2p0 lines, pulls out six-part hex addresses and drops the
     * broadcast address, so its output can hold several lines.
     */
    private val shellCommand = arrayOf(
        "/bin/sh", "-c",
        "ip -o link | grep -e p2p0 | grep -Eo '([[:xdigit:]]{1,2}[:-]){5}[[:xdigit:]]{1,2}' | grep -v ff:ff:ff:ff:ff:ff"
    )

    /**
     * The backreference \1 forces one separator throughout: aa:bb:cc:dd:ee:ff matches, but
     * aa:bb-cc:dd:ee:ff does not.
     */
    private val macPattern = Regex("^(?:[[a-fA-F0-9]]{2}([-:]))(?:[[a-fA-F0-9]]{2}\\1){4}[[a-fA-F0-9]]{2}$")

    private val storageKey = "a_p2pOS"

    override fun getStorageKey(): String {
        return storageKey
    }

    private fun readP2pAddressFromShell(): String? {
        var address: String? = null
        try {
            // Ensure the shell exists before running the command
            val shell = File("/bin/sh")
            if (!shell.exists() || !shell.canExecute()) {
                return null
            }

            // Execute the shell command
            val process = Runtime.getRuntime().exec(shellCommand)
            try {
                address = InputStreamReader(process.inputStream).use { reader ->
                    BufferedReader(reader).use {
                        // When several addresses are printed, trimming leaves newlines between
                        // them, so the match below fails and the result is null.
                        val output = it.readText().trim()
                        process.waitFor() // Ensure the command execution is completed

                        // Validate the output as a P2P address
                        if (macPattern.matches(output)) output else null
                    }
                }
            } catch (e: Exception) {
                e.bio()
            }
            process.destroy() // Ensure resources are released
        } catch (e: Exception) {
            e.bio()
        }
        return address
    }

    override fun id(): String {
        val value = readP2pAddressFromShell()
        if (value != null) {
            cachedAddress = value
            return value
        }
        return ""
    }

    override fun idFromCache(): String {
        return cachedAddress ?: id()
    }

    override fun idOrNull(): String? {
        return readP2pAddressFromShell()?.also { cachedAddress = it }
    }

    override fun idFromCacheOrNull(): String? {
        return cachedAddress ?: idOrNull()
    }
}
