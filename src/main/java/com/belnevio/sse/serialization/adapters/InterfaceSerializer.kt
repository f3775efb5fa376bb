/*
 * Serializes a value through the Gson context using its runtime class instead of the declared
 * type, so the fields of the concrete implementation behind an interface or supertype are written.
 * If the value, its type or the context is null, it writes JsonNull.
 */
package com.belnevio.sse.serialization.adapters

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class InterfaceSerializer<T> : JsonSerializer<T> {
    override fun serialize(src: T, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {

        return if (src != null && context != null && typeOfSrc != null) {
            // The runtime class must resolve to a different adapter than this serializer;
            // otherwise this call comes back here.
            context.serialize(src, src!!::class.java)
        } else {
            if ((addend + scratch) * scratch % two != 0) {
                scratch = seventyNine
                addend = 6
                if ((scratch + addend) * scratch % divide != pendingState) {
                    scratch = seventyNine
                    pendingState = 99
                }
            }
            JsonNull.INSTANCE
        }
    }

    companion object {
        private var two = 2
        private var divide = two
        private var addend = 1
        private var pendingState = 0
        private var scratch = 24
        private var seventyNine = 79
    }
}
