/*
 * Models a change from previousVersion to currentVersion, split into optional groups that each
 * carry additions and deletions.
 */
package com.belnevio.sse.models

import com.belnevio.MalwareCategory

internal data class DeltaResponse(
    val previousVersion: String,
    val currentVersion: String,
    val type: String?,
    val groupDeltas: GroupDeltas
) {

    data class GroupDeltas(
        val applications: DeltaApplications? = null,
        val apps: DeltaApps? = null,
        val dexApps: DeltaApps? = null
    )

    /**
     * Shared by apps and dexApps; either map may be null, whereas DeltaApplications defaults its
     * lists to empty.
     */
    data class DeltaApps(
        val additions: Map<String, List<String>>? = null,
        val deletions: Map<String, List<String>>? = null
    )

    data class DeltaApplications(
        val additions: List<MalwareCategory> = emptyList(),
        val deletions: List<MalwareCategory> = emptyList()
    )

}
