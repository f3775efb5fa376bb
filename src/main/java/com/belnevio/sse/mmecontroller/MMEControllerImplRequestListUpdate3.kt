package com.belnevio.sse.mmecontroller

import com.belnevio.InMobileException
import com.belnevio.sse.InMobileResult
import kotlin.jvm.internal.Ref
import ud.d_2
import kotlinx.coroutines.CoroutineScope
import ud.k0_2

internal class MMEControllerImplRequestListUpdate3(private val malwareDelta: Ref.BooleanRef, private val tasks: MutableList<k0_2<Map<String, Any?>>>, private val selectionList: List<String>, private val deltaVersion: String, private val serverURL: String, private val controller: MMEControllerImpl, private val requestSelectionList: List<String>) {
    suspend operator fun invoke(scope: CoroutineScope): InMobileResult<Map<String, Any?>> {
        if (malwareDelta.element) {
            tasks.add(d_2.a(scope, null, MMEControllerImplRequestListUpdate3ScopeLauncher1(selectionList, deltaVersion, serverURL, controller, requestSelectionList, null), 3))
        }
        // An empty selection list skips the second request, so with no malware delta the result is
        // a success with an empty map.
        if (!selectionList.isEmpty()) {
            tasks.add(d_2.a(scope, null, MMEControllerImplRequestListUpdate3ScopeLauncher2(requestSelectionList, serverURL, controller, null), 3))
        }
        // Only failures while awaiting the tasks are turned into a failed result
        return try {
            val listMerged = mutableMapOf<String, Any?>()
            tasks.forEach {
                // Later maps overwrite earlier ones on duplicate keys, so the second task's
                // entries win over the first's when both run.
                listMerged += it.k()
            }
            InMobileResult(true, listMerged)
        } catch (e: InMobileException) {
            InMobileResult(exception = e)
        }
    }
}
