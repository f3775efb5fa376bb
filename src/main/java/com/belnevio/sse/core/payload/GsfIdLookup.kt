package com.belnevio.sse.core.payload

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.ids.IDs
import kotlinx.coroutines.CoroutineScope

/**
 * Returns the cached Google Services Framework (GSF) ID, or null if none is cached.
 * */
internal suspend fun CoroutineScope.GsfIdLookup(core: IMMECore) = core.ids.get(IDs.Gsf).idFromCacheOrNull()
