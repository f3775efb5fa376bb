package com.belnevio.sse.datacollection.snapshots

import android.os.Build
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.core.storage.ColorBoxes
import com.belnevio.sse.datacollection.ISnapshot
import com.belnevio.sse.datacollection.snapshots.models.DeviceAccessModel
import com.belnevio.sse.datacollection.snapshots.models.ModelListWrapper
import com.belnevio.sse.models.BiometricResult
import com.belnevio.sse.utilities.BiometricUtil
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Single shared instance whose capture blocks the calling thread on storage reads through
 * runBlocking.
 */
object DeviceAccessSnapshot: ISnapshot {
    /**
     * Builds one model per stored biometric result; when no result string is stored, it returns a
     * wrapper around an empty list and skips the fingerprint-set check.
     */
    override fun capture(): ModelListWrapper<DeviceAccessModel> {
        val core = MMECore.instance
        // runBlocking waits for the read to finish; a null string skips the let, so results is
        // null.
        val results = runBlocking {
            core.storage.getString(ColorBoxes.COLORBOX_GREY, "a_fpResult")
        }?.let {
            core.serializer.deserialize(it, Array<BiometricResult>::class.java).toList()
        }
        // Checked once and shared, so every model carries the same fpSetChanged text: "true",
        // "false" or null.
        val changeFpSet = results?.let {
            checkFpSetChanged()
        }
        return ModelListWrapper(
            results?.map {
                return@map DeviceAccessModel(
                    fpStatus = it.result,
                    fpCheckedAt = it.date,
                    fpSetChanged = changeFpSet?.toString()
                )
            } ?: emptyList()
        )
    }

    /**
     * Returns true when no list is stored, or when a non-empty current list differs from the
     * stored one, which is then replaced; otherwise it returns false.
     */
    private fun checkFpSetChanged(): Boolean? {
        // From API 28 upward no comparison is made, so every model's fpSetChanged is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return null
        }

        val core = MMECore.instance
        val previous = runBlocking {
            core.storage.getString(
                ColorBoxes.COLORBOX_GREY,
                "a_fingerprintList"
            )
        }
        // Without a stored list the set is reported as changed
        var changeFound = true

        if (null != previous) {
            val currentBioList = BiometricUtil.getDeviceAccessStatus()

            // An empty current list counts as unchanged and never overwrites the stored one, so
            // stored "A" with current "" gives false.
            if (currentBioList.isNotEmpty() && currentBioList != previous) {
                runBlocking {
                    core.storage
                        .putString(
                            ColorBoxes.COLORBOX_GREY,
                            "a_fingerprintList",
                            currentBioList
                        )
                }
            } else {
                changeFound = false
            }
        }
        return changeFound
    }

    override fun getSnapshotType(): Snapshots {
        return Snapshots.DEVICE_ACCESS
    }
}
