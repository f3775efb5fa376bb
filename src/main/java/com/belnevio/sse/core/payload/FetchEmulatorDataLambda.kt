package com.belnevio.sse.core.payload

import com.belnevio.sse.core.MMECore
import com.belnevio.sse.models.EmulatorData
import com.belnevio.sse.utilities.EmulatorDetection
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that collects emulator data using the application context.
 */
internal class FetchEmulatorDataLambda {
    /**
     * Ignores the scope; it reads the app context from the MMECore singleton, so that instance
     * must already hold a context.
     */
    suspend operator fun invoke(scope: CoroutineScope): EmulatorData {
        val context = MMECore.instance.appContext
        return EmulatorDetection.getEmulatorData(context)
    }
}
