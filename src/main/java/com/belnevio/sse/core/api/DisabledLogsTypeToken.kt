/*
 * Subclassing TypeToken records List<String?> at runtime, letting Gson deserialize string arrays
 * despite erasure.
 */
package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken

internal class DisabledLogsTypeToken: TypeToken<List<String?>?>()
