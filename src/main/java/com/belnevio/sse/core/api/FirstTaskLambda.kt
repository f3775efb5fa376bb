/*
 * Saves the value as plain text, storing the text "null" when absent.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.core.storage.ISecureStorage

internal suspend fun firstTask(storage: ISecureStorage, value: String?) {
    storage.putPlainText("L0D4^32", value ?: "null")
}
