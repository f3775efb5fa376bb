/*
 * Stores only signingPubKey from ServerKeys, as plain text under one fixed storage key.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.storage.ISecureStorage
import com.belnevio.sse.models.ServerKeys

internal val storeSigningKey: suspend (ISecureStorage, ServerKeys) -> Unit = { storage, keys ->
    storage.putPlainText("a_publicSDKToServerKey", keys.signingPubKey)
}
