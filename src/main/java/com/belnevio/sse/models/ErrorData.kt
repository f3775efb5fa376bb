/*
 * Carries an error type string; the companion gives Java callers static integer fields and
 * functions that return fixed values.
 */
package com.belnevio.sse.models

/**
 * As a data class, equality, hashing and copy depend only on type, which can be reassigned after
 * construction.
 */
data class ErrorData(var type : String) {

    // Public static integer state and constant helpers kept on the model class.
    companion object {
        @JvmField
        var predicateResult = 0
        @JvmField
        var predicateSeed = 73
        @JvmField
        var predicateStep = 1
        @JvmField
        var predicateModulus = 2

        @JvmStatic
        fun modulusValue(): Int {
            return 2
        }
        @JvmStatic
        fun expectedResult(): Int {
            return 0
        }
        @JvmStatic
        fun reseedValue(): Int {
            return 30
        }
        @JvmStatic
        fun stepValue(): Int {
            return 1
        }
    }
}
