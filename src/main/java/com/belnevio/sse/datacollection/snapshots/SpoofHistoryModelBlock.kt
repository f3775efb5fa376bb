/*
 * Builds one SpoofHistoryModel from device and location values that are computed concurrently
 * elsewhere and handed in as Deferred results. The class stores those Deferreds, and model()
 * awaits each one while filling the matching fields. factoryResetTime arrives as a plain string
 * and is copied straight in. The five Wi-Fi MAC fields are always set to null.
 */
package com.belnevio.sse.datacollection.snapshots

import android.graphics.Point
import android.location.Location
import com.belnevio.sse.datacollection.snapshots.models.SpoofHistoryModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Every constructor value except factoryResetTime is a Deferred, so the work behind it may still
 * be running when this object is created; nothing here starts or cancels that work.
 */
internal class SpoofHistoryModelBlock(
    private val locationWifi: Deferred<Location?>,
    private val locationGps: Deferred<Location?>,
    private val cdmaInfo: Deferred<Pair<String?, String?>>,
    private val gsmInfo: Deferred<Pair<String?, String?>>,
    private val numOfCameras: Deferred<Int>,
    private val screenSize: Deferred<Point>,
    private val bootId: Deferred<String?>,
    private val p2pAddress1: Deferred<String?>,
    private val p2pAddress2: Deferred<String?>,
    private val p2pAddress3: Deferred<String?>,
    private val p2pAddress4: Deferred<String?>,
    private val mockLocation: Deferred<Boolean>,
    private val androidId: Deferred<String?>,
    private val advertisingId: Deferred<String?>,
    private val gsfId: Deferred<String?>,
    private val drmId: Deferred<String?>,
    private val resilientId: Deferred<String?>,
    private val factoryResetTime: String?
) {
    /**
     * Suspends until every Deferred has completed, awaiting them in argument order. A repeated
     * await on the same Deferred returns its stored result, and a failed Deferred rethrows its
     * exception here. A null Location gives null coordinate strings, while a latitude of 48.5
     * becomes "48.5".
     */
    suspend fun CoroutineScope.model(): SpoofHistoryModel =
        SpoofHistoryModel(
            wifiMac1 = null,
            wifiMac2 = null,
            wifiMac3 = null,
            wifiMac4 = null,
            wifiMac5 = null,
            locationWifiLatitude = locationWifi.await()?.latitude?.toString(),
            locationWifiLongitude = locationWifi.await()?.longitude?.toString(),
            locationGpsLatitude = locationGps.await()?.latitude?.toString(),
            locationGpsLongitude = locationGps.await()?.longitude?.toString(),
            locationCellLatitudeCdma = cdmaInfo.await().first,
            locationCellLongitudeCdma = cdmaInfo.await().second,
            locationCellIdGsm = gsmInfo.await().first,
            locationAreaCodeGsm = gsmInfo.await().second,
            numCameras = numOfCameras.await(),
            screenSizeWidth = screenSize.await().x,
            screenSizeHeight = screenSize.await().y,
            bootId = bootId.await(),
            factoryResetTime = factoryResetTime,
            p2pAddress1 = p2pAddress1.await(),
            p2pAddress2 = p2pAddress2.await(),
            p2pAddress3 = p2pAddress3.await(),
            p2pAddress4 = p2pAddress4.await(),
            mockLocation = mockLocation.await(),
            androidId = androidId.await(),
            advertisingId = advertisingId.await(),
            gsfId = gsfId.await(),
            drmId = drmId.await(),
            resilientId = resilientId.await()
        )
}
