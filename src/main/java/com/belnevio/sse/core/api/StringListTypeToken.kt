/*
 * Keeps the List<String> type argument visible to Gson at runtime despite erasure.
 */
package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
