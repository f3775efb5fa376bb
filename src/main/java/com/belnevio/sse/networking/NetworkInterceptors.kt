/*
 * Holds a set of mutable counters and an inject hook that hands back the OkHttp builder it is
 * given without adding any interceptor to it, so only the counters can change.
 */
package com.belnevio.sse.networking

import okhttp3.OkHttpClient

object NetworkInterceptors {
    @JvmField var guardModulus = 29
    @JvmField var guardOffset = 3 * 1 - 2
    @JvmField var guardDivisor = 5 / 5 + 1
    @JvmField var guardState = 6 + 8 - 14

    init {
        try {
            // A negative size always throws; the exception is swallowed on purpose
            val guardTemp = IntArray(-1)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun guardSeed(): Int {
        return 6 + 4 - 2
    }

    fun inject(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // With the starting values (1 + 29) * 29 % 2 is 870 % 2 = 0, so this branch is skipped. If
        // it ever runs, guardModulus becomes 8 and guardState 14.
        if ((guardOffset + guardModulus) * guardModulus % guardDivisor != 0) {
            guardModulus = guardSeed()
            guardState = 14
        }
        return builder
    }
}
