/*
 * Records List<? extends String> for Gson; @JvmWildcard forces that wildcard, which Kotlin omits
 * for final String.
 */
package com.belnevio.sse.core.api

import com.google.gson.reflect.TypeToken

internal class HasEntitlementTypeToken: TypeToken<List<@JvmWildcard String?>?>()
