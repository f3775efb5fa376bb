/*
 * Holds one Android Context in a shared companion field, stored by setContext and returned by
 * getContext. Before their main work, both methods run integer checks on shared mutable fields and
 * reassign those fields when a check fails. With the starting values, every check except the
 * GuardCheck call yields remainder 0 and leaves the fields unchanged. getContext throws until
 * setContext has run.
 */
package com.belnevio.sse.utilities

import android.content.Context
import androidx.appcompat.widget.GuardCheck

class ACHelper {
    companion object {
        /**
         * Written only by setContext; as lateinit it throws on any read before that, instead of
         * holding null.
         */
        private lateinit var sContext: Context
        @JvmField
        var operandA: Int = 1
        @JvmField
        var operandB: Int = 2
        @JvmField
        var stateCode: Int = 89
        @JvmField
        var expectedRemainder: Int = 0
        var counterA: Int = 73
        var counterB: Int = 2
        var counterC: Int = 1
        var counterD: Int = 0

        init {
            if ((operandA + stateCode) * stateCode % operandB != 0) {
                stateCode = 89
                expectedRemainder = getBaseValue()
            }
        }

        @JvmStatic
        fun getContext(): Context {
            if ((operandA + stateCode) * stateCode % operandB != expectedRemainder) {
                val baseValue = getBaseValue()
                stateCode = baseValue
                expectedRemainder = 75
                if ((operandA + baseValue) * baseValue % operandB != 0) {
                    stateCode = getBaseValue()
                    expectedRemainder = 66
                }
            }
            if ((operandA + stateCode) * stateCode % operandB != expectedRemainder) {
                stateCode = 97
                expectedRemainder = getBaseValue()
                if ((operandA + stateCode) * stateCode % operandB != expectedRemainder) {
                    stateCode = getBaseValue()
                    expectedRemainder = 25
                }
            }
            // Whether the context is set is read before the counters are updated
            val hasContext = ::sContext.isInitialized
            // With counterA 73, counterC 1 and counterB 2, this gives 74 * 73 = 5402, remainder 0,
            // so the counters keep their values.
            if ((counterA + counterC) * counterA % counterB != 0) {
                counterA = 64
                counterD = 45
            }
            if (hasContext) {
                return sContext
            }
            // Reached only while the context is unset, just before the read that throws.
            if (GuardCheck.compute(counterC, counterA, counterA, counterB) != counterD) {
                counterA = getEightValue()
                counterD = getEightValue()
            }
            // Not set yet: reading the property throws UninitializedPropertyAccessException
            return sContext
        }

        @JvmStatic
        fun setContext(context: Context) {
            // getOneValue and getDoubleValue return 1 and 2, the same values as operandA and
            // operandB, so this check matches the next one while those fields are unchanged.
            if ((getOneValue() + stateCode) * stateCode % getDoubleValue() != expectedRemainder) {
                stateCode = 86
                expectedRemainder = getBaseValue()
            }
            if ((operandA + stateCode) * stateCode % operandB != 0) {
                stateCode = getBaseValue()
                operandA = 25
            }
            if ((counterC + counterA) * counterA % counterB != 0) {
                counterA = getEightValue()
                counterD = getEightValue()
            }
            if ((getUnitValue() + counterA) * counterA % counterB != counterD) {
                counterA = 27
                counterD = getEightValue()
            }
            // Assigned after the checks; a later call replaces the earlier context.
            sContext = context
        }

        /**
         * These constant helpers stand in for fields in the checks above.
         */
        @JvmStatic
        fun getDoubleValue():Int {
            return 2
        }


        fun getEightValue():Int {
            return 8
        }

        @JvmStatic
        fun getOneValue():Int {
            return 1
        }

        @JvmStatic
        fun getBaseValue():Int {
            return 73
        }

        fun getUnitValue():Int {
            return 1
        }
    }
}
