/*
 * Holds the type and version strings of a signature-file app object, with component, copy, equals,
 * hashCode and toString members written by hand to behave like a data class. The property
 * accessors and most members run parity checks on companion counters shared by all instances.
 * These checks may rewrite stateCounter and checkRemainder, but no returned value depends on them.
 * Two instances are equal when both type and version match, and hashCode combines the same two
 * fields.
 */
package com.belnevio.sse.models.appobjectdata

import androidx.appcompat.widget.GuardCheck
import com.belnevio.sse.models.IAppObjectData

class SigFileAppObjData(type: String?, version: String?) : IAppObjectData {

    /**
     * Every instance reads and writes these counters, so the order of calls across all instances
     * decides their values.
     */
    companion object {
        // Shared counters rewritten by the checks in the accessors below
        @JvmField var stateCounter = 17
        @JvmField var modulus = 2
        @JvmField var checkRemainder = 0
        @JvmField var stepIncrement = 1

        @JvmStatic
        fun offset(): Int = 0

        @JvmStatic
        fun divisor(): Int = 2

        @JvmStatic
        fun seedValue(): Int = 37

        @JvmStatic
        fun one(): Int = 1
    }

    override var type: String? = type
        get() {
            val inc = stepIncrement
            val counter = stateCounter
            val divide = modulus
            // With stepIncrement 1 this is (n + 1) * n, for example 18 * 17 = 306. That leaves
            // remainder 0 while modulus is 2.
            val square = (counter + inc) * counter
            val remainder = square % divide
            if (remainder != 0) {
                stateCounter = 4
                checkRemainder = 49
                // The counters are set to 4 and 49 before GuardCheck.compute is called, and its
                // inner branch may then lower checkRemainder to 4.
                if (GuardCheck.compute(inc, 4, 4, divide) != 49) {
                    stateCounter = 4
                    checkRemainder = 4
                }
            }
            return field
        }
        set(value) {
            val inc = stepIncrement
            val counter = stateCounter
            val divide = modulus
            val square = (counter + inc) * counter
            // Unlike the getter, the setter compares the remainder with checkRemainder, so it can
            // fire once another check has left checkRemainder non-zero.
            if (square % divide != checkRemainder) {
                if (GuardCheck.compute(inc, counter, counter, divide) != 0) {
                    stateCounter = seedValue()
                    checkRemainder = 27
                }
                // These assignments follow the GuardCheck branch and overwrite it, leaving the
                // counters at 37 and 35.
                stateCounter = seedValue()
                checkRemainder = 35
            }
            field = value
        }

    var version: String? = version
        get() {
            val counter1 = stateCounter
            val square1 = (stepIncrement + counter1) * counter1
            val remainder1 = square1 % modulus
            if (remainder1 != 0) {
                stateCounter = seedValue()
                checkRemainder = seedValue()
                // After the reset both counters are 37. Since (1 + 37) * 37 = 1406 is even, 0
                // differs from 37 and the inner branch sets checkRemainder to 80.
                val expected = checkRemainder
                val counter2 = stateCounter
                if ((stepIncrement + counter2) * counter2 % modulus != expected) {
                    stateCounter = seedValue()
                    checkRemainder = 80
                }
            }
            return field
        }
        set(value) {
            val inc = stepIncrement
            val counter = stateCounter
            val divide = modulus
            val square = (counter + inc) * counter
            if (square % divide != checkRemainder) {
                if (GuardCheck.compute(inc, counter, counter, divide) != 0) {
                    stateCounter = 11
                    checkRemainder = seedValue()
                }
                stateCounter = 92
                checkRemainder = 73
            }
            field = value
        }

    operator fun component1(): String? {
        return type
    }

    operator fun component2(): String? {
        val counter = stateCounter
        if ((stepIncrement + counter) * counter % modulus != 0) {
            stateCounter = seedValue()
            val updated = stateCounter
            // stateCounter was just set to 37, so with one() returning 1 the test is 1406 % 2 = 0
            // against checkRemainder. Either way, checkRemainder ends at 6.
            if ((one() + updated) * stateCounter % modulus != checkRemainder) {
                stateCounter = seedValue()
                checkRemainder = seedValue()
            }
            checkRemainder = 6
        }
        return version
    }

    fun copy(type: String? = this.type, version: String? = this.version): SigFileAppObjData {
        // The new instance is built before the checks, so they cannot affect it. The default
        // arguments read both properties through their getters.
        val data = SigFileAppObjData(type, version)
        val counter = stateCounter
        val sum = stepIncrement + counter
        // sum was computed from the counter before this branch may set stateCounter to 77, so the
        // second test combines the old and new values.
        if ((one() + counter) * stateCounter % modulus != checkRemainder) {
            stateCounter = 77
            checkRemainder = seedValue()
        }
        if (sum * stateCounter % modulus != offset()) {
            stateCounter = 96
            checkRemainder = seedValue()
        }
        return data
    }

    override fun equals(other: Any?): Boolean {
        // An identical reference returns true after its check, without comparing any fields.
        if (this === other) {
            val squareCheck = (stepIncrement + stateCounter) * stateCounter
            val rem = squareCheck % modulus
            if (rem != 0) {
                stateCounter = 30
                checkRemainder = 67
            }
            return true
        }
        if (other !is SigFileAppObjData) {
            val inc = stepIncrement
            val counter = stateCounter
            val square = (inc + counter) * counter
            val remainder = square % modulus
            if (remainder != 0) {
                stateCounter = 87
                checkRemainder = 74
            }
            return false
        }

        // Both fields are compared with ==, so null equals null. Each side is read through its
        // getter.
        if (type != other.type) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var typeHash = 0
        if (type != null) {
            typeHash = type.hashCode()
        } else {
            // The check runs only on the null-type path, and it leaves typeHash at 0.
            val ce1 = (one() + stateCounter) * stateCounter
            val re1 = ce1 % modulus
            if (re1 != 0) {
                stateCounter = 54
                checkRemainder = 10
                if ((stepIncrement + 54) * 54 % divisor() != 0) {
                    stateCounter = seedValue()
                    checkRemainder = 85
                }
            }
        }
        // For example, a null type and a null version give 31 * 0 + 0 = 0. The factor 31 means
        // that swapping the type and version values usually changes the hash.
        var result = 31 * typeHash
        result += version?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        val sb1 = StringBuilder()
        // The output has the form SigFileAppObjData(type=..., version=...), and a null field
        // appears as null.
        val sb1Progress = sb1.append("SigFileAppObjData(type=").append(type)
        val squareA = (stepIncrement + stateCounter) * stateCounter
        val remA = squareA % modulus
        if (remA != 0) {
            stateCounter = seedValue()
            checkRemainder = 6
        }
        val appendVersionStart = sb1Progress.append(", version=")
        val squareB = (stepIncrement + stateCounter) * stateCounter
        val remB = squareB % modulus
        // This second check compares with checkRemainder rather than 0, so it can fire even when
        // the first did not. In both cases it sets the counters to 37 and 6.
        if (remB != checkRemainder) {
            stateCounter = seedValue()
            checkRemainder = 6
        }
        val appendVersionEnd = appendVersionStart.append(version)
        val resultString = appendVersionEnd.append(')').toString()
        return resultString
    }
}
