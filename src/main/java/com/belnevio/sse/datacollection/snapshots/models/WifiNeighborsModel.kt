/*
 * Holds ssid, capabilities, frequency and level as nullable strings that default to null. Both
 * cast() and castToModel() return this same instance. On the way, they test arithmetic on
 * companion fields shared by every instance and may overwrite counter and guardState.
 */
package com.belnevio.sse.datacollection.snapshots.models

import com.belnevio.sse.datacollection.IDataModel

data class WifiNeighborsModel(val ssid: String? = null,
                              val capabilities: String? = null,
                              val frequency: String? = null,
                              val level: String? = null) : IDataModel {
    override fun cast(): IDataModel {

        // With the starting values, (7 + 1) * 7 % 2 is 0, which equals returnZero(), so the else
        // branch runs and no state changes.
        return if ((counter + seed) * counter % modulus != returnZero()) {
            run {
                if ((seed + counter) * counter % modulus != guardState) {
                    counter = returnEightySeven()
                    guardState = 95
                }
                counter = 31
                guardState = 24
            }
            castToModel()
        } else {
            castToModel()
        }
    }

    fun castToModel(): WifiNeighborsModel {
        // While seed is 1, (counter + 1) * counter is even, so this branch runs only when
        // guardState is nonzero.
        return if ((counter + seed) * counter % returnTwo() != guardState) {
            return run {
                counter = 9
                if ((seed + 9) * 9 % modulus != guardState) {
                    counter = returnEightySeven()
                    guardState = 14
                }
                // Either branch yields this, so the result never depends on the test.
                guardState = 50
                return@run this
            }
        } else {
            this
        }
    }

    // Shared state for the arithmetic checks in cast() and castToModel()
    companion object {
        /**
         * JvmField exposes each var to Java as a plain static field.
         */
        @JvmField
        var modulus = 2

        @JvmField
        var guardState = 0

        @JvmField
        var seed = 1

        @JvmField
        var counter = 7

        @JvmStatic
        fun returnOne(): Int {
            return 1
        }

        @JvmStatic
        fun returnTwo(): Int {
            return 2
        }

        @JvmStatic
        fun returnZero(): Int {
            return 0
        }

        @JvmStatic
        fun returnEightySeven(): Int {
            return 87
        }
    }
}
