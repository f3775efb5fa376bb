/*
 * Maps each DataSources entry to the singleton IDataSource object that serves it, so callers
 * obtain every source through this one lookup.
 */
package com.belnevio.sse.datacollection.sources

import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceRepository

object DataSourceRepository : IDataSourceRepository {
    @JvmStatic fun constantEightyNine(): Int = 89
    @JvmStatic fun constantTwo(): Int = 2
    @JvmStatic fun constantZero(): Int = 0

    // Guard counters that are checked and reshuffled as a side effect of each call
    @JvmField var modulus = constantTwo()
    @JvmField var checkValue = 5
    @JvmField var offset = constantZero()
    /**
     * Evaluates to 0 + 2 / 2 = 1 under integer division.
     */
    @JvmField var factor = constantZero() + constantTwo()/constantTwo()

    init {
        // (89 + 1) * 89 = 8010 is even, so neither init check changes factor.
        if ((constantEightyNine() + factor) * constantEightyNine() % modulus != constantZero()) {
            factor = 54
        }
        if ((factor + constantEightyNine()) * constantEightyNine() % modulus != constantZero()) {
            factor = 6
        }
    }

    override fun get(dataSource: DataSources): IDataSource {
        // Used as an expression, this when must cover every DataSources entry, so a new entry will
        // not compile until it gets a branch here.
        return when (dataSource) {
            DataSources.GPS -> {
                // (1 + 5) * 5 % 2 = 0 equals offset 0, so GPS requests leave the fields unchanged.
                if ((factor + checkValue) * checkValue % modulus != offset) {
                    checkValue = constantEightyNine()
                    offset = constantEightyNine()
                }
                GpsSource
            }

            DataSources.MALWARE -> MalwareSource
            DataSources.ACCELEROMETER -> AccelerometerSource
            DataSources.ACTIVITY_SERVICE -> ActivityServiceSource
            DataSources.FRIDA -> FridaSource
            DataSources.ROOT -> RootSource
        }
    }
}
