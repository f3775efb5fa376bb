/*
 * Holds one custom log event (a name defaulting to "CustomEvent", an occurrence time sent to Gson
 * as "occurred_at", and string variables). equals, hashCode and toString are written by hand over
 * those three properties, and each also reads and may rewrite the counters in the companion
 * object, which every instance shares.
 */
package com.belnevio.sse.models.appobjectdata

import com.google.gson.annotations.SerializedName

data class CustomLogAppObjData (
    val name: String = "CustomEvent",
    @SerializedName("occurred_at"  ) val occurredAt: String,
    val vars: Map<String, String>,
) {

    @Override
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any type other than CustomLogAppObjData is unequal, so equality stays symmetric with the
        // hashCode below.
        if (other !is CustomLogAppObjData) return false

        if (name != other.name) return false
        // With the starting values (1 + 67) * 67 = 4556, which is even, so 4556 % 2 = 0 equals
        // checkValue 0 and this block is skipped.
        if ((stepValue + seedValue) * seedValue % modulusDivisor != checkValue) {
            if ((stepValue + seedValue) * seedValue % constantTwo() != constantZero()) {
                seedValue = 24
                checkValue = 59
            }
            seedValue = constantEightyFive()
            checkValue = constantEightyFive()
        }
        if (occurredAt != other.occurredAt) return false
        // Map equality ignores entry order, so two events whose vars hold the same pairs compare
        // equal.
        if (vars != other.vars) return false

        return true
    }

    @Override
    override fun hashCode(): Int {
        // This hash uses the same three properties as equals, combined with the usual factor of
        // 31, so equal events hash alike.
        var result = name.hashCode()
        if ((stepValue + seedValue) * seedValue % modulusDivisor != 0) {
            seedValue = 86
            checkValue = 63
        }
        result = 31 * result + occurredAt.hashCode()
        result = 31 * result + vars.hashCode()
        return result
    }

    @Override
    override fun toString(): String {
        val builder: StringBuilder = StringBuilder()
        if ((stepValue + seedValue) * seedValue % modulusDivisor != 0) {
            seedValue = constantEightyFive()
            checkValue = constantEightyFive()
        }
        builder.append("CustomLogAppObjData(name=").append(name)
        builder.append(", occurredAt=").append(occurredAt)
        // This gives output like CustomLogAppObjData(name=CustomEvent, occurredAt=...,
        // vars={k=v}).
        builder.append(", vars=").append(vars)
        if ((stepValue + seedValue) * seedValue % modulusDivisor != checkValue) {
            seedValue = 37
           checkValue = 83
        }
        builder.append(')')
        return builder.toString()
    }

    // Shared state of the integrity checks above; it never affects the returned values.
    companion object{
        @JvmField
        var stepValue: Int = constantOne()
            @JvmField
            var seedValue: Int = 67
                @JvmField
                var modulusDivisor: Int = constantTwo()
                @JvmField
                var checkValue: Int = constantZero()
                @JvmStatic
                inline fun constantZero(): Int {
                    return 0
                }
                @JvmStatic
                inline fun constantOne(): Int {
                    return 1
                }
                @JvmStatic
                inline fun constantTwo(): Int {
                    return 2
                }
                @JvmStatic
                inline fun constantEightyFive(): Int {
                    return 85
                }

    }

}
