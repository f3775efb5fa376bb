/*
 * Contract for converting objects to JSON text and back, driven by a reflective Type.
 */
package com.belnevio.sse.serialization

import java.lang.reflect.Type

interface IJsonSerializer {

    fun <T> serialize(obj: T, type: Type): String

    fun <T> deserialize(json: String, type: Type): T

    /**
     * The cast to Type sends the call to the generic overload; without it, this method would call
     * itself.
     */
    fun <T> deserialize(json: String, type: Class<T>): T = deserialize<T>(json, type as Type)

}
