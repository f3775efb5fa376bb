/*
 * Saves a string with leading and trailing whitespace trimmed, under one fixed storage key.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.storage.ISecureStorage

internal val storeTrimmedText: suspend (ISecureStorage, String) -> Unit = { storage, value ->
    storage.putPlainText("Q@843cU", value.trim())
}
