/*
 * Reads the last known network location from the injected data source, which may yield null.
 */
package com.belnevio.sse.datacollection.snapshots

import android.location.Location
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.sources.values.GpsValues
import kotlinx.coroutines.CoroutineScope

internal class LocationWifiCapture(private val gpsSource: IDataSource) {
    /**
     * The injected source is named gpsSource, but here it is queried with the network key rather
     * than the GPS one.
     */
    suspend fun CoroutineScope.capture(): Location? =
        gpsSource.getOrNull(GpsValues.LAST_KNOWN_NETWORK)
}
