/*
 * Starts up to two concurrent list-update requests on the caller's scope, adds them to the shared
 * task list, then awaits every task in that list in order and merges their maps into one
 * successful result.
 */
package com.belnevio.sse.mmecontroller

import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class MMEControllerImplRequestListUpdate3(private val malwareDelta: Ref.BooleanRef, private val tasks: MutableList<Deferred<Map<String, Any?>>>, private val selectionList: MutableList<String>, private val deltaVersion: String, private val serverURL: String, private val controller: MMEControllerImpl, private val requestSelectionList: List<String>) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<Map<String, Any?>> {
        if (malwareDelta.element) {
            // Reads the flag at call time, so the delta request runs only while it is set.
            tasks.add(scope.async { controller.requestDeltaListUpdate(this, selectionList, deltaVersion, serverURL, requestSelectionList) })
        }
        if (!selectionList.isEmpty()) {
            tasks.add(scope.async { @Suppress("UNCHECKED_CAST") (controller.requestListPayloadUpdate(this, selectionList, serverURL) as Map<String, Any?>) })
        }
        // Only failures while awaiting the tasks are turned into a failed result
        return try {
            val listMerged = mutableMapOf<String, Any?>()
            tasks.forEach {
                // Entries are merged in task order, so a duplicate key keeps the later task's
                // value.
                listMerged += it.await()
            }
            InMobileResult(true, listMerged)
        } catch (e: InMobileException) {
            InMobileResult(error = e)
        }
    }
}
