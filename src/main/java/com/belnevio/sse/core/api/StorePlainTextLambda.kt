/*
 * Saves a caller-supplied string unchanged under one fixed key in ISecureStorage.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.storage.ISecureStorage

internal val storePlainText: suspend (ISecureStorage, String) -> Unit = { storage, value ->
    storage.putPlainText("K9M4b(q", value)
}
