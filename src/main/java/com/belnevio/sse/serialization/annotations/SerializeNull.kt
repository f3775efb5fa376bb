package com.belnevio.sse.serialization.annotations

/** Marks a field that the serializer writes even when it is null. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializeNull
