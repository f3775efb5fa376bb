package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import kotlinx.coroutines.CoroutineScope

/**
 * Reads a plain-text value from the device's secure storage.
 */
internal suspend fun CoroutineScope.SecureStorageReader(core: IMMECore) = core.storage.getPlainText("K9M4b(q")
