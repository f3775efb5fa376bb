package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.IMMECore
import com.belnevio.sse.core.MMECore
import kotlinx.coroutines.coroutineScope

internal class ApiCoreImpl : IApiCore {
	
		override suspend fun generatePendingMessagesRequest(): InMobileResult<ByteArray> {
				// Fails fast with error code "1136" before touching the core, so callers get a
				// result instead of calling into an uninitialized instance.
				if (!MMECore.instance.isInitialized()) {
						return InMobileResult.errorResult("SDK_NOT_INITIALIZED", "1136", "Device is not initialized")
				}
				val core: IMMECore = MMECore.instance
				// The request itself runs in its own coroutine scope
				return coroutineScope {
						// Exceptions thrown here propagate to the caller.
						core.generatePendingMessagesRequest()
				}
		}
}
