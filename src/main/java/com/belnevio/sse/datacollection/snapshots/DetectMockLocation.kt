/*
 * Reports whether a mock location is detected, leaving the check to the core's application
 * context.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.ext.detectMockLocation
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.checkMockLocation(core: IMMECore): Boolean {
	return core.appContext.detectMockLocation()
}
