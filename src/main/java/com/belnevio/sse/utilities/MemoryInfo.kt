/*
 * Reports the JVM heap limit and an estimate of the heap still free, both in mebibytes. The limit
 * is read once when the object initializes and is cached in maxHeapMb. Both getters read that
 * cache, and the remaining figure also samples current usage on each call.
 */
package com.belnevio.sse.utilities

import com.belnevio.sse.ext.bio

internal object MemoryInfo {
    // Opaque-predicate state; it never changes the returned values
    @JvmField
    var opaqueSeedForty = 40
    @JvmField
    var opaqueStepOne = 1
    @JvmField
    var opaqueModulusTwo = 2
    @JvmField
    var opaqueStateFlag = 0
    private var maxHeapMb: Long = 0L

    init {
        try {
            // Integer division truncates to whole MiB, e.g. a 268435456-byte limit gives 256.
            maxHeapMb = (Runtime.getRuntime().maxMemory() / 1048576L)
        } catch (e: Exception) {
            e.bio()
            // On failure the cached limit falls back to zero, and both getters then work from
            // that.
            maxHeapMb = 0L
        }
    }

    @JvmStatic
    fun opaqueNineteen(): Int = 19

    @JvmStatic
    fun opaqueZero(): Int = 0

    @JvmStatic
    fun opaqueOne(): Int = 1

    internal val heapSizeMb: Long
        get() {
            val _o1 = opaqueNineteen()
            if (((opaqueOne() + _o1) * _o1) % opaqueModulusTwo != 0) {
                val _o2 = opaqueNineteen() + opaqueStepOne
                if ((opaqueNineteen() * _o2) % opaqueModulusTwo != opaqueStateFlag) {
                    opaqueSeedForty = 65
                    opaqueStateFlag = opaqueNineteen()
                }
                opaqueSeedForty = 46
                opaqueStateFlag = opaqueNineteen()
            }
            return maxHeapMb
        }

    internal val remainingHeapMb: Long
        get() {
            val runtime = Runtime.getRuntime()
            // Used heap is the allocated total minus its free part, e.g. 64 MiB total and 16 free
            // gives 48, so a 256 limit yields 208.
            val used = runtime.totalMemory() - runtime.freeMemory()
            val _o1 = opaqueSeedForty
            if (((opaqueStepOne + _o1) * _o1) % opaqueModulusTwo != opaqueZero()) {
                val _o2 = opaqueNineteen()
                opaqueSeedForty = _o2
                if (((opaqueStepOne + _o2) * _o2) % opaqueModulusTwo != 0) {
                    opaqueSeedForty = opaqueNineteen()
                    opaqueStateFlag = 44
                }
                opaqueStateFlag = 95
            }
            return maxHeapMb - (used / 1048576L)
        }
}
