/*
 * A fun interface, so a lambda can supply the JSON-writing step.
 */
package com.belnevio.uba

import android.util.JsonWriter
import java.io.IOException

fun interface SerializeToJson {

    @Throws(IOException::class)
    fun serializeToJsonWriter(writer: JsonWriter)
}
