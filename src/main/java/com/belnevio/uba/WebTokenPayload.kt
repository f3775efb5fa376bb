/*
 * Holds a token string and serializes it as the one-field JSON object {"token": <token>} for the
 * Payload contract.
 */
package com.belnevio.uba

import android.util.JsonWriter
import java.io.IOException

class WebTokenPayload internal constructor(private val token: String) : Payload() {

    @Throws(IOException::class)
    override fun serializeToJsonWriter(writer: JsonWriter) {
        writer.beginObject()
        writer.name("token").value(token)
        writer.endObject()
    }
}
