/*
 * Sends a caller's custom log map to a server URL through the core controller and reports the
 * returned map or error to a callback. A null or empty server URL, or a null or empty log map,
 * ends the call early with an InMobileException (code 2137 or 2139), before any stat is recorded.
 * Otherwise it records a stat and calls sendCustomLog. Any error that comes back is prefixed with
 * 7003.
 */
package com.belnevio

import android.content.pm.PackageManager
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.logging.Bio
import com.belnevio.sse.utilities.ApiStats
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendCustomLogsLambda(
    serverUrl: String?,
    inMobileStringObjectMapCallback: InMobileStringObjectMapCallback,
    customLogMap: Map<String, String>?,
    sessionId: String?,
    disclosures: Map<MMEConstants.DISCLOSURES, Boolean>?
) {
    if (serverUrl == null || serverUrl.isEmpty()) {
        inMobileStringObjectMapCallback.onComplete(
            null,
            InMobileException("MISSING PARAMETER : SERVER_URL", "2137", "ServerURL is null or empty")
        )
        return
    }

    if (customLogMap == null || customLogMap.isEmpty()) {
        inMobileStringObjectMapCallback.onComplete(
            null,
            InMobileException("MISSING_PARAMETER : CUSTOM_LOG", "2139", "CustomLogMap is null")
        )
        return
    }
    // A null sessionId is counted under the overloads stat key. Any non-null value, including an
    // empty string, uses the other key.
    if (sessionId == null) {
        ApiStats.store("a_apiStatsSendLogsCustomOverloads", "MMEController:sendLogsCustom:")
    } else {
        ApiStats.store("a_apiStatsMmeControllerSendCustomLogs", "MMEController:sendCustomLog:")
    }

    Bio.trace()
    val res =
        MMECore.instance.mmeController.sendCustomLog(customLogMap!!, sessionId, serverUrl!!, disclosures)
    Bio.trace()
    try {
        val result = res.result as Map<String, String>?
        val error = res.error
        error?.apply { prependCode("7003") }
        inMobileStringObjectMapCallback.onComplete(result, error)
    }catch (e: PackageManager.NameNotFoundException){}
    catch (throwable: Exception) {
        throwable.bio()
    }

}
