/*
 * Pairs a status code with a raw byte body, and overrides toString and hashCode so they use the
 * array's contents. Each overridden member also reads and may rewrite a set of counters kept in
 * the companion object.
 */
package com.belnevio.sse.networking

data class NetworkResponse(val code: Int, val data: ByteArray) {

    /**
     * These counters live in the companion object, so every instance reads and writes the same
     * values.
     */
    companion object {
        // Counters mutated by the opaque checks in the members below
        @JvmField var responseGuardA = 0
        @JvmField var responseGuardB = 2
        @JvmField var responseGuardC = 2 * 8 + 16
        @JvmField var responseGuardD = 1 + 0

        @JvmStatic fun guardTwo(): Int = 7 * 2 - 12
        @JvmStatic fun guardLimit(): Int = 10 * 8 - 2
        @JvmStatic fun guardZero(): Int = 8 - 8
    }

    override fun toString(): String {
        val s = "NetworkResponse(code=$code, data=${data.contentToString()})"
        // Starting from D = 1, C = 32, B = 2, A = 0, the check is 1056 % 2 = 0, which equals A, so
        // the branch is skipped. Once entered, it leaves A at guardLimit() = 78.
        if ((responseGuardD + responseGuardC) * responseGuardC % responseGuardB != responseGuardA) {
            responseGuardC = 88
            if ((responseGuardD + responseGuardC) * responseGuardC % responseGuardB != 0) {
                responseGuardC = 8 * 16 - 85
                responseGuardA = 4 * 32 - 61
            }
            responseGuardA = guardLimit()
        }
        return s
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkResponse) return false

        if (code != other.code) {
                // guardZero() is 8 - 8 = 0, so this division always throws ArithmeticException. A
                // differing code therefore sets responseGuardC to 53 and returns false from the
                // catch.
                try {
                    val guardTemp = 12 / (guardZero())
                } catch (e: Exception) {
                    responseGuardC = 53
                    return false
                }
                if ((responseGuardD + responseGuardC) * responseGuardC  % responseGuardB != guardZero()) {
                    responseGuardC = 86
                    responseGuardA = 89
                }
                return false
        }
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // The hash is built as code * 31 plus the content hash of the array. For code 200 that is
        // 6200 + data.contentHashCode().
        result = result * 31 + data.contentHashCode()
        if ((responseGuardD + responseGuardC) * responseGuardC % responseGuardB != 0) {
            responseGuardC = 11 * 2
            responseGuardA = guardLimit()
        }
        return result
    }
}
