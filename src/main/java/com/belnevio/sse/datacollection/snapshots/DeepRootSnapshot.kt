/*
 * Builds the ROOT_DEEP snapshot as a one-element list holding a root-detection model. capture
 * reads the DEEP_ROOT value from the root data source in MMECore. A successful result is copied
 * field by field into a RootModel. A failed result goes to handleException, which maps two known
 * error messages to a COMPROMISED model.
 */
package com.belnevio.sse.datacollection.snapshots

import com.belnevio.InMobileException
import com.belnevio.RootLog
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.InMobileResult
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.RootModel
import com.belnevio.sse.datacollection.sources.DataSources
import com.belnevio.sse.datacollection.sources.values.RootValues

/**
 * @exclude
 * Implementation of [ISnapshot] for [Snapshots.ROOT_DEEP]
 */
object DeepRootSnapshot : ISnapshot {
    @Suppress("MoveVariableDeclarationIntoWhen")
    override fun capture(): ModelListWrapper<RootModel> {
        val rootSource = MMECore.instance.dataSources[DataSources.ROOT]
        val root = rootSource.get<InMobileResult<*>>(RootValues.DEEP_ROOT)
        val rootModel: RootModel = if (!root.isSuccess) {
            val exception = root.error
            handleException(exception, rootSource)
        } else {
            // A successful result whose payload is null still yields a default RootModel, so the
            // wrapper holds exactly one model in every case.
            val rootLog = root.result as RootLog?
            if (rootLog != null) {
                RootModel(
                    rootLog.rootStatus,
                    rootLog.rootReasonCode,
                    rootLog.sdkVersion,
                    rootLog.rootVersion,
                    rootLog.sigFileVersion,
                    rootLog.rootList
                )
            } else RootModel()
        }
        return ModelListWrapper(listOf(rootModel))
    }

    override fun getSnapshotType(): Snapshots = Snapshots.ROOT_DEEP

    private fun handleException(
        exception: InMobileException?,
        rootSource: IDataSource
    ): RootModel {

        if (exception != null) {
            // Matching is on the exact message text. Either known message gives status COMPROMISED
            // with its own reason code. The SDK and root versions are read from the same source,
            // and the signature file version through getOrNull.
            when (exception.message) {
                "MISSING_ROOT_SIGNATURES" -> return RootModel(
                    "COMPROMISED",
                    "MISSING_SIGFILE",
                    rootSource[RootValues.SDK_VERSION],
                    rootSource[RootValues.ROOT_VERSION],
                    rootSource.getOrNull(RootValues.SIGFILE_VERSION)
                )
                "SIGFILE_CORRUPT" -> return RootModel(
                    "COMPROMISED",
                    "DECRYPTION_FAILURE",
                    rootSource[RootValues.SDK_VERSION],
                    rootSource[RootValues.ROOT_VERSION],
                    rootSource.getOrNull(RootValues.SIGFILE_VERSION)
                )
            }
        }
        // Reached for a null exception or any unmatched message.
        return RootModel()
    }
}
