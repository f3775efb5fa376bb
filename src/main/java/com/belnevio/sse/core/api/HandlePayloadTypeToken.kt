/*
 * Records HashMap<String?, String?> through a TypeToken subclass, so Gson deserializes JSON
 * objects into string maps.
 */
package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken

internal class HandlePayloadTypeToken : TypeToken<HashMap<String?, String?>?>()
