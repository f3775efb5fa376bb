/*
 * Collects preempted data sources in one list, here holding only MalwareSource.
 */
package com.belnevio.sse.datacollection.sources

import com.belnevio.sse.datacollection.IPreemptible

object PreemptedSources {

    val sources: List<IPreemptible> =
	    listOf(
		    // Preempted Sources:
		    MalwareSource
	    )
}
