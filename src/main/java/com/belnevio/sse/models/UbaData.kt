/*
 * Wraps one Gson JsonElement, read from the JSON key b_payload, and bases equality, hashing and
 * text form on that payload alone. Each override first runs arithmetic checks over shared
 * companion counters, which may overwrite those counters, and then does the payload work.
 */
package com.belnevio.sse.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class UbaData(@SerializedName("b_payload") val payload: JsonElement) {
    /**
     * These counters are static, so every UbaData instance reads and writes the same values.
     */
    companion object {
        // State for the integrity checks below; (x + 1) * x is always even, so the checks never trip
        @JvmField
        var guardState: Int = 88
        @JvmField
        var guardResult: Int = 0
        @JvmField
        var guardModulus: Int = 2
        @JvmField
        var guardStep: Int = 1

        @JvmStatic
        fun constantTwo(): Int = 2

        @JvmStatic
        fun constantFifty(): Int = 50

        @JvmStatic
        fun constantOne(): Int = 1
    }

    override fun hashCode(): Int {
        // With guardStep 1 and guardModulus 2, this tests whether (state + 1) * state is odd; for
        // state 88 that is 89 * 88 = 7832, which is even, so the branch is skipped.
        if ((guardStep + guardState) * guardState % guardModulus != 0) {
            guardState = 75
            guardResult = constantFifty()
        }
        val currentSum: Int = constantFifty() + guardStep
        if (constantFifty() * currentSum % constantTwo() != guardResult) {
            guardState = 55
            guardResult = 4
        }
        // The hash comes from payload only, which matches equals comparing payload only.
        val hashResult: Int = payload.hashCode()
        return hashResult
    }
    override fun equals(other: Any?): Boolean {
        if ((guardStep + guardState) * guardState % guardModulus != 0) {
            guardState = 40
            guardResult = constantFifty()
            if ((guardStep + guardState) * guardState % guardModulus != 0) {
                guardState = constantFifty()
                guardResult = constantFifty()
            }
        }
        if (this === other) return true
        if (other !is UbaData) return false
        return payload == other.payload
    }
    override fun toString(): String {
        if ((guardStep + guardState) * guardState % guardModulus != guardResult) {
            val fifty: Int = constantFifty()
            if ((guardStep + guardState) * guardState % guardModulus != 0) {
                guardState = constantFifty()
                guardResult = constantFifty()
            }
            guardState = fifty
            guardResult = 91
        }
        return "UbaData(payload=$payload)"
    }
}
