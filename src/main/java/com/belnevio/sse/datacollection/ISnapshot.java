package com.belnevio.sse.datacollection;

import com.belnevio.sse.datacollection.snapshots.Snapshots;

/** Captures one kind of device data for the log payload. */
public interface ISnapshot {
    Snapshots getSnapshotType();

    IDataModel capture();
}
