/*
 * Declares a final class with no fields, methods or explicit constructors.
 */
package com.belnevio.sse.datacollection.snapshots;

public final class SnapshotMarkerB {
}
