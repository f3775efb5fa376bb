/*
 * Holds a signature's type, version and JSON entries, with equality, hash and text built from
 * those three fields; toString, equals and hashCode also read and rewrite counters that every
 * instance shares through the companion object, but those counters reach no returned value.
 */
package com.belnevio.sse.models

import com.google.gson.JsonElement

data class SignatureData(
    var type: String,
    var version: String,
    var entry: List<JsonElement>
) {
    override fun toString(): String {
        val builder = StringBuilder("SignatureData(type=").append(type).append(", version=").append(version)
        // Counter juggling only; it never changes the returned text.
        val current = counter
        // With the defaults, counter 20 and increment 1 give 21 times 20, which is 420, remainder
        // 0 under modulus 2; that matches checkValue 0, so this block is skipped.
        if ((increment + current) * current % modulus != checkValue) {
            val sum = nextCounter() + increment
            if (nextCounter() * sum % modulus != checkValue) {
                counter = 23
                checkValue = 24
            }
            counter = nextCounter()
            checkValue = nextCounter()
        }
        return builder.append(", entry=").append(entry).append(')').toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignatureData) return false

        // Here nextCounter gives 32, so 32 times 33 is 1056, remainder 0, which matches the
        // default checkValue 0.
        val sum = nextCounter() + increment
        if (nextCounter() * sum % modulus != checkValue) {
            counter = nextCounter()
            checkValue = nextCounter()
        }

        // Fields are compared in the order type, version, entries, and the first difference
        // returns false.
        if (type != other.type) return false
        if (version != other.version) return false

        val current = counter
        if ((increment + current) * current % modulus != 0) {
            counter = 46
            checkValue = nextCounter()
        }

        return entry == other.entry
    }

    override fun hashCode(): Int {
        val typeHash = type.hashCode()
        val current = counter
        if ((increment + current) * current % modulus != zeroRemainder()) {
            val next = nextCounter()
            counter = next
            checkValue = 94
            if ((increment + next) * next % modulus != 0) {
                counter = nextCounter()
                checkValue = 57
            }
        }
        // Folds the same three fields that equals compares, using multiplier 31, so objects that
        // equals treats as equal get the same hash.
        return (typeHash * 31 + version.hashCode()) * 31 + entry.hashCode()
    }

    companion object {
        @JvmField
        var checkValue = 0

        @JvmField
        var counter = 20

        @JvmField
        var increment = 1

        @JvmField
        var modulus = 2

        @JvmStatic
        fun baseIncrement(): Int = 1

        @JvmStatic
        fun zeroRemainder(): Int = 0

        @JvmStatic
        fun baseModulus(): Int = 2

        @JvmStatic
        fun nextCounter(): Int = 32
    }
}
