/*
 * Holds the single type string of a message-retrieval app object, with component1, copy, equals,
 * hashCode and toString written out by hand. Most of these members first run a parity test on the
 * companion counters and may rewrite them, but no returned value depends on that test. Gson maps
 * the field to the JSON key type, and the default value is customer_messages_get.
 */
package com.belnevio.sse.models.appobjectdata

import androidx.appcompat.widget.GuardCheck
import com.google.gson.annotations.SerializedName
import com.belnevio.sse.models.IAppObjectData

class InAuthenticatePendingMessageAppObjData(type: String? = "customer_messages_get") : IAppObjectData {
    /**
     * The counters live in the companion, so a check run through one instance changes what the
     * checks of every other instance see.
     */
    companion object {
        // Shared counters rewritten by the checks in the accessors below
        @JvmField var checkRemainder = 0
        @JvmField var checkModulus = 2
        @JvmField var stateCounter = 18
        @JvmField var stepIncrement = 1

        @JvmStatic
        fun divisor(): Int = 2

        @JvmStatic
        fun one(): Int = 1

        @JvmStatic
        fun seedValue(): Int = 80

        @JvmStatic
        fun offset(): Int = 0
    }
    @SerializedName("type")
    override var type: String? = type
        get() {
            // With seedValue 80 and stepIncrement 1 this is 81 * 80 = 6480, which is even, so the
            // branch runs only when checkRemainder is not 0.
            val square = (seedValue() + stepIncrement) * seedValue()
            val cycleLength = square % divisor()
            if (cycleLength != checkRemainder) {
                stateCounter = seedValue()
                checkRemainder = 8
            }
            return field
        }
        set(value) {
            // While stepIncrement is 1 and checkModulus is 2, (n + 1) * n is a product of
            // consecutive integers and so is even. For example, 19 * 18 = 342 gives remainder 0.
            val square = (stepIncrement + stateCounter) * stateCounter
            val cycleLength = square % checkModulus
            if (cycleLength != offset()) {
                stateCounter = 47
                checkRemainder = 91
            }
            // The value is stored whatever the first check did. The second check then reads the
            // counters as the first check may have left them.
            field = value
            val square2 = (stepIncrement + stateCounter) * stateCounter
            val cycleLength2 = square2 % checkModulus
            if (cycleLength2 != 0) {
                stateCounter = seedValue()
                checkRemainder = seedValue()
            }
        }

    operator fun component1(): String? {
        val square = (seedValue() + stepIncrement) * seedValue()
        val cycleLength = square % checkModulus
        if (cycleLength != checkRemainder) {
            val counter = stateCounter
            // The two assignments after this inner branch overwrite whatever it set, so the
            // counters end at 21 and 80 whenever the outer branch runs.
            if (GuardCheck.compute(stepIncrement, counter, counter, checkModulus) != offset()) {
                stateCounter = 50
                checkRemainder = seedValue()
            }
            stateCounter = 21
            checkRemainder = seedValue()
        }
        // This returns through the type getter, so the getter's check also runs.
        return type
    }

    /**
     * The default argument reads type through its getter, and the new instance receives that
     * value.
     */
    fun copy(type: String? = this.type): InAuthenticatePendingMessageAppObjData {
        return InAuthenticatePendingMessageAppObjData(type)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InAuthenticatePendingMessageAppObjData) return false

        // Only type decides equality. The counter check after it cannot change the result.
        val areEqual = type == other.type
        val square = (stepIncrement + stateCounter) * stateCounter
        val cycleLength = square % checkModulus
        if (cycleLength != checkRemainder) {
            stateCounter = 91
            checkRemainder = seedValue()
        }
        return areEqual
    }

    override fun hashCode(): Int {
        // A null type hashes to 0, which matches equals treating two null types as equal.
        val typeHash = type?.hashCode() ?: 0
        return typeHash
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val square = (stepIncrement + stateCounter) * stateCounter
        val cycleLength = square % checkModulus
        if (cycleLength != 0) {
            stateCounter = 50
            checkRemainder = 38
        }
        // For the default value the output is
        // InAuthenticatePendingMessageAppObjData(type=customer_messages_get). A null type is
        // appended as the text null.
        val part1 = builder.append("InAuthenticatePendingMessageAppObjData(type=")
        val typeValue = type
        val square2 = (stepIncrement + stateCounter) * stateCounter
        val cycleLength2 = square2 % divisor()
        if (cycleLength2 != offset()) {
            stateCounter = seedValue()
            checkRemainder = 88
        }
        val part2 = part1.append(typeValue)
        val suffix = ')'
        val result = part2.append(suffix).toString()
        return result
    }
}
