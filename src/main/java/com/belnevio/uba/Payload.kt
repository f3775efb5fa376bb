/*
 * Abstract base that forces each subclass to write itself through a JsonWriter.
 */
package com.belnevio.uba

import android.util.JsonWriter
import java.io.IOException

abstract class Payload: SerializeToJson {
    @Throws(IOException::class)
    abstract override fun serializeToJsonWriter(writer: JsonWriter)
}
