package com.belnevio.sse.datacollection.sources

import com.belnevio.InMobileException
import com.belnevio.RootLog
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues
import com.belnevio.sse.datacollection.sources.values.RootValues
import com.belnevio.sse.ext.bio
import com.belnevio.sse.utilities.RootDetection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Data source answering [RootValues] queries; each ROOT or DEEP_ROOT request runs detection again,
 * with nothing cached between calls.
 */
object RootSource : IDataSource {

    /**
     * Runs root detection and returns an [InMobileResult] holding the root detection log
     * on success, or the [InMobileException] on failure.
     *
     * @param detectHiddenBinaries whether the detection should also look for hidden binaries.
     */
    private fun getRootLog(
        detectHiddenBinaries: Boolean
    ): InMobileResult<RootLog> {
        return try {
            InMobileResult(
                true,
                runBlocking {
                    RootDetection.getRootDetectionLog(detectHiddenBinaries)
                }
            )
        } catch (e: InMobileException) {
            // Only InMobileException is caught here; any other exception propagates to the caller.
            e.bio()
            InMobileResult(false, null, e)
        }
    }

    /**
     * Throws NullPointerException for every value that maps to null, including SDK_VERSION,
     * ROOT_VERSION and SIGFILE_VERSION.
     */
    override fun <T> get(dataSourceValue: IDataSourceValues): T =
        getOrNull(dataSourceValue)!!

    /**
     * The cast to T is unchecked, so a mismatched T fails only where the caller uses the result.
     */
    override fun <T> getOrNull(dataSourceValue: IDataSourceValues): T? = when {
        dataSourceValue == RootValues.ROOT -> getRootLog(false)
        dataSourceValue == RootValues.DEEP_ROOT -> getRootLog(true)
        dataSourceValue == RootValues.SDK_VERSION -> null
        dataSourceValue == RootValues.ROOT_VERSION -> null
        // The signature file version is queried, but no value is returned for it.
        dataSourceValue == RootValues.SIGFILE_VERSION -> {
            RootDetection.getSigFileVersion()
            null
        }
        else -> null
    } as T?

}
