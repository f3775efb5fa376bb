/*
 * Reads the whitebox policy logs saved under one key in the grey storage box, deserializes them
 * and turns each log into a model that keeps only its filename, access status and policies.
 * capture hands this list, wrapped, to the snapshot collector.
 */
package com.belnevio.sse.datacollection.snapshots

import com.google.gson.reflect.TypeToken
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.datacollection.IDataModel
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.datacollection.snapshots.models.WhiteboxPolicyModel
import com.belnevio.sse.models.WhiteBoxPolicyLog
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.lang.reflect.Type

internal object WhiteboxPolicySnapshot : ISnapshot {
    override fun getSnapshotType(): Snapshots = Snapshots.WHITEBOX_POLICY

    override fun capture(): IDataModel {
        return captureModels()
    }

    /**
     * The TypeToken keeps the element type of the list, which would otherwise be erased at
     * runtime, so the deserializer can build WhiteBoxPolicyLog entries.
     */
    private val storageType = object : TypeToken<List<WhiteBoxPolicyLog>?>() {}.type

    /**
     * Returns the last logged Whitebox access statuses.
     */
    fun captureModels(): ModelListWrapper<WhiteboxPolicyModel> {
        val mmeCore = MMECore.instance
        // runBlocking holds the calling thread until the storage read returns.
        val logsString = runBlocking {
            mmeCore.storage.getString(
                ColorBoxes.COLORBOX_GREY,
                "WHITE_BOX_POLICY"
            )
        }

        val models = logsString?.let { string ->
            mmeCore.serializer.deserialize<List<WhiteBoxPolicyLog>>(string, storageType)
        }?.map { log ->
            WhiteboxPolicyModel(
                filename = log.filename,
                accessStatus = log.accessStatus,
                policies = log.policies
            )
        }

        // When nothing is stored under the key, or deserialization yields null, an empty list is
        // wrapped instead of null.
        return ModelListWrapper(models ?: emptyList())
    }
}
