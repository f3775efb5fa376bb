/*
 * Implements IDataSource for a source that never has data. getOrNull returns null for every
 * requested value, so get, which relies on it, throws. Both methods and the init block first run
 * checks on the shared guard fields, some through GuardCheck.compute, and may reassign them. The
 * returned value does not depend on any of these fields.
 */
package com.belnevio.sse.datacollection.sources

import androidx.appcompat.widget.GuardCheck

import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues

object EmptySource: IDataSource {
    @JvmStatic fun constantSixtyEight(): Int = 68
    @JvmStatic fun constantTwo(): Int = 2
    @JvmStatic fun constantZero(): Int = 0

    // Guard counters that are checked and reshuffled as a side effect of each call
    @JvmField var guardFactor = 14
    @JvmField var offset = 1
    @JvmField var modulus = constantTwo()
    @JvmField var checkValue = constantZero()
    init {
        // (14 + 1) * 14 = 210 is even, so with modulus 2 this equals checkValue 0 and the whole
        // block is skipped.
        if ((guardFactor + offset) * guardFactor % modulus != checkValue) {
            if (GuardCheck.compute(offset, guardFactor, guardFactor, modulus) != checkValue) {
                guardFactor = constantSixtyEight()
                checkValue = constantSixtyEight() + constantZero()
            }
            guardFactor = 99
            checkValue = constantSixtyEight() + constantZero()
        }
    }

    override fun <T> get(dataSourceValue: IDataSourceValues): T {
        if ((guardFactor + offset) * guardFactor % constantTwo() != constantZero()) {
            if ((guardFactor + offset) * guardFactor % modulus != 0) {
                guardFactor = constantSixtyEight()
                checkValue = 55
            }
            guardFactor = constantSixtyEight()
            checkValue = constantSixtyEight()
        }
        // The !! on the always-null result throws NullPointerException, so callers that want a
        // non-throwing read must use getOrNull.
        return getOrNull(dataSourceValue)!!
    }

    override fun <T> getOrNull(dataSourceValue: IDataSourceValues): T? {
        // Taken before GuardCheck.compute can reassign guardFactor; with the starting fields it is
        // 210 % 2 = 0.
        val sum = (guardFactor + offset) * guardFactor % modulus
        if (GuardCheck.compute(offset, guardFactor, guardFactor, modulus) != 0) {
            guardFactor = 13
            checkValue = 73
        }
        if (sum != constantZero()) {
            guardFactor = constantSixtyEight()
            checkValue = 32
        }

        return null
    }

}
