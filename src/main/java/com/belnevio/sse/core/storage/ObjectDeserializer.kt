package com.belnevio.sse.core.storage

import kotlinx.coroutines.CoroutineScope
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

/**
 * The bytes must come from Java serialization; otherwise readObject throws, and callers cast the
 * untyped result.
 */
class ObjectDeserializer(private val bytes: ByteArray) {

    // Reads back a Java-serialized object from the stored bytes, closing both streams afterwards.
    suspend operator fun invoke(scope: CoroutineScope): Any? =
        ByteArrayInputStream(bytes).use { stream ->
            ObjectInputStream(stream).use { input -> input.readObject() }
        }
}
