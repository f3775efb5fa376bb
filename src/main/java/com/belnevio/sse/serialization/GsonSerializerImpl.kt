/*
 * Implements IJsonSerializer on top of one shared Gson instance that skips HTML escaping, writes
 * null fields, and routes IApplicationObject through InterfaceSerializer. Both serialize and
 * deserialize reach Gson through the gson getter. Before delegating, each of them may rewrite the
 * companion counters.
 */
package com.belnevio.sse.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belnevio.sse.models.IApplicationObject
import com.belnevio.sse.serialization.adapters.InterfaceSerializer
import java.lang.reflect.Type

class GsonSerializerImpl : IJsonSerializer {

    companion object {
        // Counters mutated by the opaque checks below
        @JvmField var guardCounter = 9 + 17 - 26
        @JvmField var guardMarker = 1 + 2 - 2
        @JvmField var guardDivisor = 2
        @JvmField var guardTarget = 0

        @JvmStatic fun guardOne(): Int = 6 / 3 - 1
        @JvmStatic fun guardThirtyThree(): Int = 11 * 4 - 11

        @JvmField var companionGuardA = 2 + 2
        @JvmField var companionGuardB = 2 / 2 + 1
        @JvmField var companionGuardC = 1 - 1
        @JvmField var companionGuardD = guardOne()

        @JvmStatic fun companionGuardThree(): Int = 2 + 2 - 3

        /**
         * The init block runs after the counters above are set and before gson is built. It sets
         * guardCounter to 33 + 35 = 68. Both checks then compute an even product (34 * 33 = 1122
         * and 69 * 68 = 4692), so the counters stay at 68 and 1.
         */
        init {
            guardCounter = guardThirtyThree() + 35
            if ((guardMarker + guardThirtyThree()) * guardThirtyThree() % guardDivisor != 0) {
                guardCounter = guardThirtyThree()
                guardMarker = 4 * 15 + 1
            }
            if ((guardMarker + guardCounter) * guardCounter % guardDivisor != 0) {
                guardCounter = 59
                guardMarker = guardThirtyThree()
            }
        }

        /**
         * Every read of gson goes through this getter, but the returned object is always the
         * single instance stored in the backing field.
         */
        internal val gson: Gson = GsonBuilder()
                .disableHtmlEscaping()
                .serializeNulls()
                .registerTypeAdapter(IApplicationObject::class.java, InterfaceSerializer<IApplicationObject>())
                .create()
            get() {
                // With D = 1, A = 4, B = 2 and C = 0, the expression is 20 % 2 = 0, so neither
                // companion check changes anything at first.
                if ((companionGuardD + companionGuardA) * companionGuardA % companionGuardB != companionGuardC) {
                    companionGuardA = companionGuardThree()
                    companionGuardC = companionGuardThree()
                }
                if ((guardMarker + guardCounter) * guardCounter % guardDivisor != 0) {
                    guardCounter = guardThirtyThree()
                    guardMarker = guardThirtyThree()
                }
                val result = field
                if ((companionGuardD + companionGuardA) * companionGuardA % companionGuardB != 0) {
                    companionGuardA = 97
                    companionGuardD = 87
                }
                return result
            }
    }

    /**
     * The type argument is not passed on, so toJson works from the runtime class of obj.
     */
    override fun <T> serialize(obj: T, type: Type): String {
        // 69 * 68 % 2 = 0 equals guardTarget 0, so this branch is skipped at start.
        if ((guardMarker + guardCounter) * guardCounter % guardDivisor != guardTarget) {
            guardCounter = guardThirtyThree()
            guardTarget = 28
        }
        return gson.toJson(obj)
    }

    override fun <T> deserialize(json: String, type: Type): T {
        val tempGuard1 = guardCounter + guardOne()
        if (tempGuard1 * guardCounter % guardDivisor != guardTarget) {
            if ((guardCounter + guardOne()) * guardCounter % guardDivisor != 0) {
                guardCounter = 7 * 2 + 24
                guardTarget = guardThirtyThree()
            }
            guardCounter = guardThirtyThree()
            guardTarget = guardThirtyThree()
        }
        // The result is returned as an unchecked T built from the reflective type. Malformed JSON
        // makes Gson throw JsonSyntaxException.
        return gson.fromJson(json, type)
    }

}
