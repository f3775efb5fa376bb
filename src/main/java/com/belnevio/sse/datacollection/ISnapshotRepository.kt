package com.belnevio.sse.datacollection

import com.belnevio.sse.datacollection.snapshots.Snapshots

/** Gives the snapshot that captures each kind of device data. */
interface ISnapshotRepository {
    fun get(snapshot: Snapshots): ISnapshot
    fun getAll(): List<ISnapshot>
    fun snapshotFromClientName(clientName: String): Snapshots?
}
