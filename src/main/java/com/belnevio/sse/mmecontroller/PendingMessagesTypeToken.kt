/*
 * Gives Gson the full generic type List<InAuthenticateMessage> for deserialization.
 */
package com.belnevio.sse.mmecontroller

import com.google.gson.reflect.TypeToken
import com.belnevio.InAuthenticateMessage

class PendingMessagesTypeToken : TypeToken<List<InAuthenticateMessage>>() {
}
