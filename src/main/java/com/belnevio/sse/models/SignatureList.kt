/*
 * Pairs a type string with a SignatureData value and bases equality, hashing and text form on both
 * fields, so two lists with equal type and data compare equal and hash alike. Each override first
 * runs arithmetic checks on the shared companion counters, which may rewrite those counters,
 * before it computes its result.
 */
package com.belnevio.sse.models

import androidx.appcompat.widget.GuardCheck

data class SignatureList(var type: String, var data: SignatureData) {
    /**
     * These counters are static and shared by every instance, so a value written by one call is
     * seen by later calls on any SignatureList.
     */
    companion object {
        // State for the integrity checks below; (x + 1) * x is always even, so the checks never trip
        @JvmField
        var guardFactor: Int = 42
        @JvmField
        var guardStep: Int = 1
        @JvmField
        var guardResult: Int = 0
        @JvmField
        var guardModulus: Int = 2

        @JvmStatic
        fun constantTwo(): Int = 2

        @JvmStatic
        fun constantOne(): Int = 1

        @JvmStatic
        fun constantNinety(): Int = 90
    }

    override fun hashCode(): Int {
        var result: Int = type.hashCode()
        if ((guardFactor + guardStep) * guardFactor % guardModulus != guardResult) {
            if (GuardCheck.compute(guardStep, guardFactor, guardFactor, guardModulus) != guardResult) {
                guardFactor = constantNinety()
                guardResult = 47
            }
            guardFactor = 2
            guardResult = 81
        }
        // Folds data into the type hash as 31 * type hash + data hash; for example, a type hash of
        // 1 and a data hash of 2 give 33.
        result = 31 * result + data.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        var dummyThrow: Int = 5
        // Integer division by zero throws ArithmeticException on the first pass, so the loop never
        // repeats and control always enters the catch block below.
        try {
            while (true) {
                dummyThrow /= 0
            }
        } catch (ex: Exception) {
            guardFactor = constantNinety()
            val ninety: Int = constantNinety()
            if ((constantOne() + ninety) * ninety % guardModulus != 0) {
                guardFactor = constantNinety()
                guardResult = constantNinety()
            }
            // Both fields are compared only here, inside the catch, and every equals call has
            // already set the shared guardFactor to 90 by this point.
            if (this === other) return true
            if (other !is SignatureList) return false

            if (type != other.type) return false
            if (data != other.data) return false

            return true
        }
    }

    override fun toString(): String {
        if (constantNinety() * (constantNinety() + guardStep) % constantTwo() != guardResult) {
            guardFactor = 6
            guardResult = constantNinety()
        }
        if ((guardStep + guardFactor) * guardFactor % guardModulus != 0) {
            guardFactor = constantNinety()
            guardResult = constantNinety()
        }
        return "SignatureList(type=$type, data=$data)"
    }
}
