/*
 * Builds the root-status snapshot by reading a result from the root data source held by MMECore
 * and turning it into one RootModel. A successful result is converted through FlavorHelper, while
 * a failed one is mapped from its error message. Callers always get a wrapper holding exactly one
 * model.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.FlavorHelper
import com.belnevio.InMobileException
import com.belnevio.RootLog
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.RootModel
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.RootValues

/**
 * Stateless singleton; each capture reads the data source again, with nothing cached between
 * calls.
 */
internal object RootSnapshot : ISnapshot {

    override fun capture(): IDataModel? {
        return captureRootModels()
    }

    override fun getSnapshotType(): Snapshots {
        return Snapshots.ROOT
    }

    /**
     * Captures the root status of the device
     * @return a single [RootModel] wrapped in a [ModelListWrapper]; an empty model if none could be built
     */
    fun captureRootModels(): ModelListWrapper<RootModel> {
        val source = MMECore.instance.dataSources.get(DataSources.ROOT)
        val rootLog = source.get<InMobileResult<*>>(RootValues.ROOT)
        // A failed result goes to handleException; on success, a null result leaves model null.
        val model = if (!rootLog.isSuccess) {
            handleException(rootLog.error, source)
        } else (rootLog.result as RootLog?)?.let { FlavorHelper.getRootModel(it) }
        // A null model falls back to a default RootModel, so the list always has one entry.
        val models = listOf(model ?: RootModel())
        return ModelListWrapper(models)
    }

    /**
     * Provides RootModel based on the exception message
     * @param exception InMobileException
     * @return RootModel
     */
    private fun handleException(
        exception: InMobileException?,
        rootSource: IDataSource
    ) : RootModel {
        // A null exception, or any message other than the two matched ones, yields a default
        // RootModel; for example, message "SIGFILE_CORRUPT" gives status COMPROMISED with reason
        // DECRYPTION_FAILURE.
        return exception?.let {
            when(it.message) {
                "MISSING_ROOT_SIGNATURES" -> {
                    // SDK and root versions are read with the indexer and cast to non-null String,
                    // whereas the sigfile version uses getOrNull and may stay null.
                    RootModel(
                        rootStatus = "COMPROMISED",
                        rootReasonCode = "MISSING_SIGFILE",
                        sdkVersion = rootSource[RootValues.SDK_VERSION] as String,
                        rootVersion = rootSource[RootValues.ROOT_VERSION] as String,
                        sigFileVersion = rootSource.getOrNull(RootValues.SIGFILE_VERSION) as String?
                    )
                }
                "SIGFILE_CORRUPT" -> {
                    RootModel(
                        rootStatus = "COMPROMISED",
                        rootReasonCode = "DECRYPTION_FAILURE",
                        sdkVersion = rootSource[RootValues.SDK_VERSION] as String,
                        rootVersion = rootSource[RootValues.ROOT_VERSION] as String,
                        sigFileVersion = rootSource.getOrNull(RootValues.SIGFILE_VERSION) as String?
                    )
                }
                else -> {
                    RootModel()
                }
            }
        } ?: RootModel()
    }

}
