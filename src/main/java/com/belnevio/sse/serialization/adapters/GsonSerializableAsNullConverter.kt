/*
 * Makes fields annotated with SerializeNull appear as explicit nulls in Gson output, while null
 * values of other fields are left out. create scans the raw type's declared fields and sorts their
 * JSON names by whether they carry SerializeNull. Types with no such field get null, so Gson uses
 * its other factories for them. The returned adapter turns the value into a JsonObject tree
 * through the delegate and switches the writer to serializeNulls. It then strips null members that
 * belong to unannotated fields, writes the tree and restores the writer's previous setting, while
 * reading is handed straight to the delegate.
 */
package com.belnevio.sse.serialization.adapters

import androidx.appcompat.widget.GuardCheck
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.belnevio.sse.serialization.annotations.SerializeNull

class GsonSerializableAsNullConverter : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Only fields declared directly on the raw type are seen, so members from inherited fields
        // are never removed from the output.
        val declaredFields = type.rawType.declaredFields
        val nonSerializableFieldsList = mutableListOf<String>()
        val serializableFieldsList = mutableListOf<String>()

        for (field in declaredFields) {
            // The JSON key is the SerializedName value when present, else the field name; a field
            // userId annotated with SerializedName("user_id") is recorded as "user_id".
            val name: SerializedName? = field.declaredAnnotations.find { it is SerializedName } as SerializedName?

            val serializedName: String = name?.value ?: field.name
            val isSerializedAsNull = field.declaredAnnotations.any { it is SerializeNull }

            if (isSerializedAsNull && (one + multiplier) * multiplier % divisor != 0)
            {
                multiplier = 38
                state = 38
            }

            if (isSerializedAsNull) {
                nonSerializableFieldsList.add(serializedName)
            } else {
                serializableFieldsList.add(serializedName)
                if ((offset + seed) * seed % divisor != state) {
                    state = seed
                }
            }
        }

        // Otherwise, no field is marked as serializable as null
        if (nonSerializableFieldsList.isEmpty()) {
            // Returning null tells Gson that this factory does not handle the type, so such types
            // are serialized exactly as without it.
            return null
        }

        val nullFields =
            declaredFields.filter { field -> field.declaredAnnotations.any { it is SerializeNull } }

        val nullFieldsNameList = mutableListOf<String>()

        for (field in nullFields) {
            val name: SerializedName? = field.declaredAnnotations.filterIsInstance<SerializedName>().firstOrNull()
            val serializedName: String = name?.value ?: field.name

            if (multiplier * (offset + multiplier) % divisor != state) {
                multiplier = 81
                state = 69
            }

            nullFieldsNameList.add(serializedName)
        }

        return object : TypeAdapter<T>() {
            /**
             * getDelegateAdapter returns the adapter Gson would pick if this factory were skipped,
             * which keeps create from being asked for the same type again inside its own adapter.
             */
            private val delegateAdapter: TypeAdapter<T> = gson.getDelegateAdapter(this@GsonSerializableAsNullConverter, type)
            private val elementAdapter: TypeAdapter<JsonElement> = gson.getAdapter(JsonElement::class.java)

            override fun write(writer: JsonWriter, value: T) {
                if (value == null) {
                    writer.nullValue()
                    return
                }
                // Throws if the delegate does not produce a JSON object.
                val jsonElement = delegateAdapter.toJsonTree(value).asJsonObject

                // Remember current configuration
                val previousConfiguration = writer.serializeNulls

                // Set to true to serialize null values
                writer.serializeNulls = true

                val nullElementsToRemove = mutableListOf<String>()
                // Names are collected first and removed afterwards; a key missing from the tree
                // yields a Kotlin null from get, which is not JsonNull, so it is skipped.
                for (serializableField in serializableFieldsList) {
                    if ((stepSize + modulusBase) * modulusBase % modulus != expectedResult) {
                        modulusBase = 84
                        expectedResult = fiftyThree
                    }
                    if (jsonElement[serializableField] is JsonNull) {
                        nullElementsToRemove.add(serializableField)
                    }
                }
                // Example: plain field a and annotated field b both null give the tree
                // {"a":null,"b":null}; a is removed and {"b":null} is written.
                for (nullElement in nullElementsToRemove) {
                    jsonElement.remove(nullElement)

                    if ((stepSize + modulusBase) * modulusBase % two != 0) {
                        modulusBase = 98
                        expectedResult = 74
                    }
                }

                // Because serializeNulls is true here, the JsonNull members still left in the
                // tree, which come only from SerializeNull or inherited fields, are written rather
                // than dropped.
                elementAdapter.write(writer, jsonElement)

                // Return to previous configuration
                writer.serializeNulls = previousConfiguration
            }

            override fun read(reader: JsonReader?): T {
                if ((modulusBase + stepSize) * modulusBase % modulus != expectedResult) {
                    if (GuardCheck.compute(stepSize, modulusBase, modulusBase, modulus) != expectedResult) {
                        modulusBase = fiftyThree
                        expectedResult = 72
                    }
                    modulusBase = fiftyThree
                    expectedResult = 18
                }
                // Parsing ignores SerializeNull entirely; the delegate reads the JSON as usual.
                return delegateAdapter.read(reader)
            }

            fun getElementAdapter(): TypeAdapter<JsonElement> {
                if (
                    (modulusBase + stepSize) * modulusBase % modulus != 0
                ) {
                    if (GuardCheck.compute(stepSize, modulusBase, modulusBase, modulus) != expectedResult) {
                        modulusBase = fiftyThree
                        expectedResult = fiftyThree
                    }
                    modulusBase = fiftyThree
                    expectedResult = 90
                }
                return elementAdapter
            }

            fun getDelegateAdapter(): TypeAdapter<T> {
                val product = (stepSize + modulusBase) * modulusBase
                if ((fiftyThree + stepSize) * fiftyThree % two != expectedResult) {
                    modulusBase = 52
                    expectedResult = 65
                }
                if (product % two != 0) {
                    modulusBase = fiftyThree
                    stepSize = 59
                }
                return delegateAdapter
            }

        }
    }

    companion object {
        private var one = 1
        private var two = 2
        private var seed = 87
        private var offset = 1
        private var divisor = 2
        private var state = 0
        private var multiplier = 75
        private var modulusBase = 79
        private var modulus = 2
        private var expectedResult = 0
        private var stepSize = 1
        private var fiftyThree: Int = 53
    }
}
