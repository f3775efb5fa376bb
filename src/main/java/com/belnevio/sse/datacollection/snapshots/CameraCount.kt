/*
 * Reports the device's camera count by delegating to SpoofHistorySnapshot.getNumberOfCameras.
 */
package com.belnevio.sse.datacollection.snapshots

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.countCameras(): Int = SpoofHistorySnapshot.getNumberOfCameras()
