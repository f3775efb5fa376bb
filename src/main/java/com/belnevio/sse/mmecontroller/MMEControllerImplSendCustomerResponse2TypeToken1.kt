/*
 * Captures the generic String-to-nullable-Any map type for Gson deserialization.
 */
package com.belnevio.sse.mmecontroller

import com.google.gson.reflect.TypeToken

class MMEControllerImplSendCustomerResponse2TypeToken1 : TypeToken<Map<String, Any?>>()
