/*
 * Wraps SpoofHistorySnapshot.getScreenSize in a suspend CoroutineScope extension, matching the
 * other snapshot lookups.
 */
package com.belnevio.sse.datacollection.snapshots

import android.graphics.Point
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.screenSizeLookup(): Point =
    SpoofHistorySnapshot.getScreenSize()
