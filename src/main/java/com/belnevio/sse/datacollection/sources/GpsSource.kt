/*
 * Serves location readings on demand: a caller passes one of the GpsValues keys to GpsSource,
 * which looks up a cached fix (GPS only, network only, or GPS then network) or requests one live
 * fix from the network provider. Every path first checks fine-location permission and gets the
 * LocationManager from the app context held by MMECore, returning null if either is missing. Live
 * requests run a suspending call inside runBlocking, so the calling thread waits up to five
 * seconds. Exceptions are reported through bio and turned into null.
 */
package com.belnevio.sse.datacollection.sources

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.datacollection.IDataSource
import com.belnevio.sse.datacollection.IDataSourceValues
import com.belnevio.sse.datacollection.sources.values.GpsValues
import com.belnevio.sse.ext.bio
import com.belnevio.sse.ext.permissionGranted
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

object GpsSource : IDataSource {
    /**
     * The !! means any null from getOrNull (an unknown key, no permission, no fix, a timeout or a
     * caught exception) becomes a NullPointerException here.
     */
    override fun <T> get(dataSourceValue: IDataSourceValues): T = getOrNull(dataSourceValue)!!

    /**
     * @param dataSourceValue
     *  -- See [GpsValues]
     *
     *  @return Gps values
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getOrNull(dataSourceValue: IDataSourceValues): T? {
        // The cast to T is unchecked: every handled key yields Location?, so a caller asking for
        // another type gets a ClassCastException where it uses the value, not inside this method.
        return (try {
            // Keys not listed, including other IDataSourceValues implementations, give null rather
            // than an error.
            when (dataSourceValue) {
                GpsValues.LAST_KNOWN -> getLastKnownLocation()
                GpsValues.LAST_KNOWN_GPS -> getLastKnownLocationGps()
                GpsValues.LAST_KNOWN_NETWORK -> getLastKnownLocationNetwork()
                GpsValues.GPS_POLLED -> getLocationViaPolling()
                else -> null
            }
        } catch (e: Exception) {
            // Failures from any branch are reported and swallowed, so getOrNull itself returns
            // null instead of throwing.
            e.bio()
            null
        }) as T?
    }

    /**
     * @see [LocationManager.getLastKnownLocation] but check provider [LocationManager.GPS_PROVIDER] first, then [LocationManager.NETWORK_PROVIDER]
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun getLastKnownLocation(): Location? {
        val mme = MMECore.instance
        val context = mme.appContext

        // Returning null here avoids the SecurityException that getLastKnownLocation raises
        // without location permission.
        if (!context.permissionGranted(ACCESS_FINE_LOCATION)) return null

        // The safe cast with elvis returns null when the service is absent or is not a
        // LocationManager.
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null

        // Each provider has its own try so a GPS failure still allows the network query. For
        // example, GPS throws or has no cached fix, giving null, and the elvis runs the network
        // lookup; a cached GPS fix skips it.
        return try {
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            e.bio()
            null
        } ?: try {
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            e.bio()
            null
        }
    }

    /**
     * @see [LocationManager.getLastKnownLocation] with [LocationManager.GPS_PROVIDER].
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun getLastKnownLocationGps(): Location? {
        val mme = MMECore.instance
        val context = mme.appContext

        if (!context.permissionGranted(ACCESS_FINE_LOCATION)) return null

        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null

        // Only the GPS cache is read, with no fallback, so null means no cached GPS fix or a
        // caught failure.
        return try {
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            e.bio()
            null
        }
    }

    /**
     * @see [LocationManager.getLastKnownLocation] with [LocationManager.NETWORK_PROVIDER].
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun getLastKnownLocationNetwork(): Location? {
        val mme = MMECore.instance
        val context = mme.appContext

        if (!context.permissionGranted(ACCESS_FINE_LOCATION)) return null

        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null

        // Only the network cache is read; the permission and service guards match the GPS-only
        // lookup.
        return try {
            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            e.bio()
            null
        }
    }

    /**
     * Both branches below request the NETWORK_PROVIDER, so this live fix comes from the network
     * provider, not from GPS.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private fun getLocationViaPolling(): Location? {
        val mme = MMECore.instance
        val context = mme.appContext

        if (!context.permissionGranted(ACCESS_FINE_LOCATION)) return null

        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null

        // runBlocking holds the calling thread until a fix arrives, the request fails, or the
        // five-second timeout yields null.
        return runBlocking {
            // API 30 and later use the platform's single-shot request; earlier versions emulate it
            // with a listener that unregisters itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getLocationAndroidR(locationManager, LocationManager.NETWORK_PROVIDER)
            } else {
                getLocationFromProvider(locationManager, LocationManager.NETWORK_PROVIDER)
            }
        }
    }

    /**
     * Implementation using [LocationManager.getCurrentLocation] which is only available
     * on Android 11/API 30+.
     *
     * Note: cancels itself within 5 seconds.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.R)
    private suspend fun getLocationAndroidR(
        locationManager: LocationManager,
        provider: String
    ): Location? {
        val mme = MMECore.instance
        val context = mme.appContext

        if (!context.permissionGranted(ACCESS_FINE_LOCATION)) return null

        // withTimeoutOrNull turns a request that has not completed within 5000 ms into a null
        // result.
        return withTimeoutOrNull(5000) {
            suspendCancellableCoroutine<Location?> { continuation ->
                val cancellationSignal = CancellationSignal()

                try {
                    // The consumer runs on the main executor and may receive null when no fix can
                    // be produced, which is passed through as the result.
                    locationManager.getCurrentLocation(
                        provider,
                        cancellationSignal,
                        MMECore.instance.appContext.mainExecutor,
                        { location ->
                            continuation.resume(location)
                            // Cancelling the signal after resuming releases the platform request
                            // once the single result has been taken.
                            cancellationSignal.cancel()
                        }
                    )
                } catch (e: Exception) {
                    e.bio()
                    // Resuming with null at once ends the wait without using up the five-second
                    // timeout when the request cannot be started, such as for an unknown provider.
                    continuation.resume(null)
                    cancellationSignal.cancel()
                }
            }
        }
    }

    /**
     * Prior to API 30, there's no simple solution to a single-shot polling for location. This
     * implementation uses [LocationManager.requestLocationUpdates] and removes it after the first update.
     *
     * Note: cancels itself within 5 seconds.
     */
    @SuppressLint("MissingPermission")
    private suspend fun getLocationFromProvider(
        locationManager: LocationManager,
        provider: String
    ): Location? {
        // On timeout the coroutine is cancelled, which triggers the invokeOnCancellation block
        // below to unregister the listener.
        return withTimeoutOrNull(5000) {
            suspendCancellableCoroutine<Location?> { continuation ->
                var listener: LocationListener? = null

                // When the timeout cancels the wait before any fix arrives, unregister here so the
                // listener does not stay attached to the location manager.
                continuation.invokeOnCancellation {
                    listener?.let {
                        locationManager.removeUpdates(it)
                    }
                }

                try {
                    // The listener is stored in the outer variable before registration so the
                    // cancellation handler and the catch block can both remove it.
                    listener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            try {
                                // A second update before removal makes resume throw; catching
                                // here keeps the listener callback from crashing so
                                // removeUpdates below still runs.
                                continuation.resume(location)
                            } catch (e: Exception) {
                                e.bio()
                            }

                            // Removing updates after the first fix makes the registration
                            // one-shot.
                            listener?.let {
                                locationManager.removeUpdates(it)
                            }
                        }

                        // Provider enable, disable and status events are ignored, so a disabled
                        // provider simply ends in the timeout's null.
                        override fun onProviderEnabled(provider: String) {}

                        override fun onProviderDisabled(provider: String) {}

                        override fun onStatusChanged(
                            provider: String?,
                            status: Int,
                            extras: Bundle?
                        ) {
                        }
                    }

                    // A minimum time of 0 and a distance of 0 ask for updates as soon as the
                    // provider has them, delivered on the main looper.
                    locationManager.requestLocationUpdates(
                        provider,
                        0L,
                        0f,
                        listener,
                        Looper.getMainLooper()
                    )
                } catch (e: Exception) {
                    e.bio()
                    // Resuming with null here ends the wait right away when registration throws,
                    // and the listener, already assigned, is then removed.
                    continuation.resume(null)
                    listener?.let {
                        locationManager.removeUpdates(it)
                    }
                }
            }
        }
    }
}
