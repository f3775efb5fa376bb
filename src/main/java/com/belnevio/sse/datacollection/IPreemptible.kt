package com.belnevio.sse.datacollection

/** A source that prepares its data ahead of use, when the SDK starts. */
interface IPreemptible {
    suspend fun preempt()
}
