/*
 * Reports as one Boolean whether Frida instrumentation looks present in this process. getOrNull
 * sends FRIDA_DETECTION to detectTampering, and get demands a non-null answer. Detection first
 * checks two fixed file paths. It then has a cat child process dump this process's memory map and
 * searches that text for library names and for the offsets entries.
 */
package com.belnevio.sse.datacollection.sources

import android.os.Process
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues
import com.belnevio.sse.datacollection.sources.values.FridaValues
import com.belnevio.sse.ext.bio
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object FridaSource : IDataSource {

    /**
     * Returns the value for the given IDataSourceValues; throws if there is none
     */
    override fun <T> get(dataSourceValue : IDataSourceValues): T {
        // For any value other than FRIDA_DETECTION, getOrNull yields null and the !! here throws a
        // NullPointerException.
        return (getOrNull<T>(dataSourceValue)!!)
    }

    override fun <T> getOrNull(dataSourceValue : IDataSourceValues): T? {
        when(dataSourceValue){
            // The Boolean passes through an unchecked cast, so a caller asking for another T fails
            // only where it uses the result.
            FridaValues.FRIDA_DETECTION -> return detectTampering() as T?
            else -> return null
        }
    }

    /**
     * Each stage catches its own exceptions, so a failing file check still lets the maps scan run.
     */
    private fun detectTampering(): Boolean {
        try {
            // If either path exists, this returns true without starting the child process.
            if (File("/data/local/tmp/frida-server").exists()) return true
            if (File("/data/local/tmp/re.frida.server").exists()) return true
        }
        catch(e: Exception) { e.bio() }

        val pid = Process.myPid()
        var detected = false
        try {
            val p = Runtime.getRuntime().exec("cat /proc/$pid/maps")

            InputStreamReader(p.inputStream).use { streamReader ->
                BufferedReader(streamReader).use { reader ->
                    val content = reader.readText()
                    // Frida libraries by name, else known mapping signatures of Frida builds
                    detected = if (content.contains("frida-agent") || content.contains("frida-gadget"))
                        true
                    else
                        offsets.any { content.contains(it) }
                }
            }
            p.waitFor()
            p.destroy()
        }
        catch(e: Exception) { e.bio() }

        // Stays false when nothing matched or when the maps read threw first.
        return detected
    }


    /**
     * any stops at the first entry found in the map text.
     */
    private val offsets = listOf(
        " 015bc000 fc:00 36658 ",
        " 01575000 fc:00 36658 ",
        " 00e03000 b3:1c 627095 ",
        " 00db3000 b3:1c 627095 ",
        " 01632000 fd:20 36804 ",
        " 015ab000 fd:20 36804 ",
        " 012ea000 fd:03 23093 ",
        " 0125c000 fd:03 23093 ",
        " 008b8000 fc:00 36664 ",
        " 00893000 fc:00 36664 ",
        " 0075d000 fd:03 21139 ",
        " 00717000 fd:03 21139 ",
        " 009c4000 fd:20 36732 ",
        " 00980000 fd:20 36732 ",
        " 00dea000 b3:1c 627094 ",
        " 00d94000 b3:1c 627094 ",
        " 015e8000 fc:00 36664 ",
        " 0159e000 fc:00 36664 ",
        " 01319000 fd:03 22183 ",
        " 0127f000 fd:03 22183 ",
        " 01649000 fd:20 36731 ",
        " 01649000 fd:20 36731 ",
        " 00df1000 b3:1c 627094 ",
        " 00d9b000 b3:1c 627094 ",
        " 015d9000 fc:00 36664 ",
        " 0158f000 fc:00 36664 ",
        " 0127f000 fd:03 22183 ",
        " 01631000 fd:20 36731 ",
        " 015a3000 fd:20 ",
        " 0131b000 fd:03 10957 ",
        " 00df2000 b3:1c 627094 ",
        " 00d9c000 b3:1c 627094 ",
        " 015db000 fc:00 36664 ",
        " 01591000 fc:00 36664 ",
        " 0131b000 fd:03 20931 ",
        " 01281000 fd:03 20931 ",
        " 01634000 fd:20 36731 ",
        " 015a6000 fd:20 36731 ",
        " 01282000 fd:04 351 ",
        " 0131c000 fd:04 351 ",
        " 015a7000 fd:20 36737 ",
        " 01635000 fd:20 36737 ",
        " 01592000 fc:00 36663 ",
        " 015dc000 fc:00 36663 ",
        " 00d9d000 b3:1c 627094 ",
        " 00df3000 b3:1c 627094 ",
        " 0127f000 fd:03 22940 ",
        " 1281000 fd:03 17170 ",
        " 0127f000 fd:03 22940 ",
        " 01319000 fd:03 22940 ",
        " 0131b000 fd:03 17170 ",
        " 01281000 fd:03 10957 "
    )
}
