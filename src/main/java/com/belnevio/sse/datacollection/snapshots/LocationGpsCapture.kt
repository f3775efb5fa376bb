/*
 * Reads the last known GPS location from the injected data source as a nullable Location.
 */
package com.belnevio.sse.datacollection.snapshots

import android.location.Location
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.sources.values.GpsValues
import kotlinx.coroutines.CoroutineScope

internal class LocationGpsCapture(private val gpsSource: IDataSource) {
    /**
     * As a suspending CoroutineScope extension, this can only be called inside a coroutine scope.
     */
    suspend fun CoroutineScope.capture(): Location? = gpsSource.getOrNull(GpsValues.LAST_KNOWN_GPS)
}
