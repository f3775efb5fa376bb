/*
 * Holds a payload's version string and a list of objects, each pairing a type string with data
 * kept as an unparsed JsonElement, so one list can carry objects of differing JSON shapes.
 * @SerializedName ties each property to its JSON key.
 */
package com.belnevio.sse.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class Response(
    @SerializedName("version")
    var version: String,
    /**
     * Object must not be null.
     */

    @SerializedName("objs")
    var objs: List<Obj>
) {
    /**
     * Gson can fill these fields reflectively, so a key absent from the JSON may leave a non-null
     * property null.
     */
    data class Obj(
        @SerializedName("type")
        var type: String,
        /**
         * Object must not be null.
         */

        @SerializedName("data")
        var data: JsonElement
    ) {
        companion object {
            fun constantEleven() = 11

            fun constantOne() = 1

            fun constantZero() = 0

            fun constantTwo() = 2

            var guardState = 76

            /**
             * Companion properties are shared by every Obj and writable anywhere; the guard values
             * start at 76, 2, 1 and 0.
             */
            var guardModulus = constantTwo()

            var guardOffset = constantOne()

            var guardExpected = constantZero()
        }
    }

    companion object {
        fun constantTwo() = 2

        fun constantOne() = 1

        fun constantZero() = 0

        fun constantThirtyThree() = 33

        var guardState = 39

        /**
         * Shared across all Response instances; the guard values start at 39, 2, 1 and 0.
         */
        var guardModulus = constantTwo()

        var guardOffset = constantOne()

        var guardExpected = constantZero()
    }
}
