/*
 * Holds six nullable readings, each defaulting to 0.0, and writes them as one flat JSON object.
 */
package com.belnevio.uba

import android.util.JsonWriter

class SensorPayload(val ax: Double? = 0.0, val ay: Double? = 0.0, val az: Double? = 0.0,
                    val gx: Double? = 0.0, val gy: Double? = 0.0, val gz: Double? = 0.0):
    Payload() {

    override fun serializeToJsonWriter(writer: JsonWriter) {
        // Keys go out in fixed order; the writer must be positioned where a value may start.
        writer.beginObject()
        writer.name("ax").value(ax)
        writer.name("ay").value(ay)
        writer.name("az").value(az)
        writer.name("gx").value(gx)
        writer.name("gy").value(gy)
        writer.name("gz").value(gz)
        writer.endObject()
    }
}
