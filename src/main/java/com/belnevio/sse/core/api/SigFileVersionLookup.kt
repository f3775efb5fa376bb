/*
 * Maps a signature or config file key to the version string recorded for it. Remote versions and
 * the log config version come from plain-text storage, the malware version from the malware data
 * source, and the root version from RootDetection. Any other key yields an error result with code
 * 1241.
 */
package com.belnevio.sse.core.api

import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.MalwareValues
import com.belnevio.sse.utilities.RootDetection
import kotlinx.coroutines.CoroutineScope

internal class SigFileVersionLookup(private val key: String) {

    /**
     * Keys must match exactly, including case; for example "mw_sig" falls to the else branch and
     * returns MISSING_SIGFILE.
     */
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<String> = when (key) {
        "LOG_CONFIG" -> InMobileResult(
            true,
            MMECore.instance.storage.getPlainText("logConfigListVersion")
        )
        "MW_SIG" -> InMobileResult(
            true,
            MMECore.instance.dataSources[DataSources.MALWARE][MalwareValues.SIGFILE_VERSION]
        )
        "ROOT_SIG" -> InMobileResult(true, RootDetection.getSigFileVersion())
        "REMOTE_MW_SIG" -> InMobileResult(
            true,
            MMECore.instance.storage.getPlainText("remoteMwSigVersion")
        )
        "REMOTE_ROOT_SIG" -> InMobileResult(
            true,
            MMECore.instance.storage.getPlainText("remoteRootSigVersion")
        )
        "REMOTE_LOG_CONFIG" -> InMobileResult(
            true,
            MMECore.instance.storage.getPlainText("remoteLogConfigVersion")
        )
        else -> InMobileResult.errorResult(
            "MISSING_SIGFILE",
            "1241",
            "Could not find a valid sigfile"
        )
    }
}
