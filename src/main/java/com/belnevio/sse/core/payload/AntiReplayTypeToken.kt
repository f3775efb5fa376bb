package com.belnevio.sse.core.payload

import com.google.gson.reflect.TypeToken
import com.belnevio.sse.models.AntiReplay

import java.util.ArrayDeque

/**
 * TypeToken for Gson to correctly handle ArrayDeque<AntiReplay> serialization/deserialization.
 *
 * This is needed due to type erasure in Java generics - Gson needs this token to know the
 * exact generic types at runtime.
 */
class AntiReplayTypeToken : TypeToken<ArrayDeque<AntiReplay>>() {}
