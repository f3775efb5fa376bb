/*
 * Tracks the device position through Google Play services and caches the latest latitude and
 * longitude in static fields shared by all instances. A tracker built with an Activity sets up a
 * high-accuracy request (5-minute interval, 1-minute fastest) and a GoogleApiClient. connect
 * starts the client, onConnected calls requestUpdates, which either subscribes this listener or
 * asks for location permission, and onPermissionResult retries after a grant. onLocationChanged
 * stores a new fix only after a large move and may then schedule work through the SDK.
 * fetchLastLocation can also fill the static cache once.
 */
package com.obrito.plugin;

import app.network.NetworkHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class LocationTracker implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    public static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    public static final long FASTEST_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * -1 in both fields means no location yet, and hasLocation tests for it. Reads through
     * getLastLocation2 and writes through setLastLocation share the class lock, so a pair is never
     * seen half-written through them.
     */
    public static double lastLatitude = -1;
    public static double lastLongitude = -1;

    public final LocationRequest locationRequest = new LocationRequest();
    public final GoogleApiClient apiClient;

    /**
     * The Activity is held weakly, so the tracker does not keep it alive; requestUpdates does
     * nothing once it has been collected.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void startLocationService(SypiSdk plugin) {
        // connect does nothing if that tracker's client is missing, already connected or still
        // connecting.
        LocationTracker service = SynchronyPlugInActivity.getSessionTracker();
        service.connect();
    }

    /**
     * Without an Activity there is no client, so canConnect and isClientConnected are false, and
     * connect, disconnect, stopUpdates and requestUpdates all return at once.
     */
    public LocationTracker() {
        this.apiClient = null;
    }

    public LocationTracker(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Location service not init correctly");
        }
        locationRequest.setInterval(UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        setActivity(activity);
        apiClient = new GoogleApiClient.Builder(activity)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public synchronized static double[] getLastLocation2() {
        return new double[]{lastLatitude, lastLongitude};
    }

    public synchronized static boolean hasLocation() {
        return (lastLatitude != -1) && (lastLongitude != -1);
    }

    synchronized public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    synchronized public Activity getActivity() {
        return activityRef.get();
    }

    public final boolean canConnect() {
        return apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting();
    }

    public final boolean isClientConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void stopUpdates() {
        if (!isClientConnected()) {
            return;
        }
        Logger.logDebug("Location Updates", "Removing");
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestUpdates();
    }

    /**
     * This is what you call to request periodic location updates once the service is connected.
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Updates are requested only with a present Activity, a live connection and an SDK
        // reporting ready. Otherwise the call ends silently, and a later onConnected or
        // onPermissionResult calls this again.
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        } else if (!SypiSdk.getInstance().isReady()) {
            return;
        }
        int permissionState = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionState2 = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Updates are requested when either fine or coarse permission is granted.
        if (permissionState == PackageManager.PERMISSION_GRANTED
                || permissionState2 == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            // 3576 is the request code that onPermissionResult checks. Only fine location is asked
            // for, though a coarse grant also passes the check above.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    3576);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (apiClient != null && location != null) {
            // Before any fix, the start point is the (-1, -1) value, so the distance is measured
            // from there. A fix is stored only when it lies at least the threshold below from the
            // cached one.
            double[] lastLocation = getLastLocation2();
            double startLat = lastLocation[0];
            double startLng = lastLocation[1];

            double endLat = location.getLatitude();
            double endLng = location.getLongitude();

            float[] result = new float[1];
            Location.distanceBetween(startLat, startLng, endLat, endLng, result);
            float distance = result[0];
            // Ignore moves shorter than about one mile
            if (distance < 1609.34F) {
                return;
            }

            setLastLocation(endLat, endLng);
            Logger.logDebug("Google API Client", "Location: " + location.toString());
            SypiSdk instance = SypiSdk.getInstance();
            // startLocationIfEnabled acts on the session tracker rather than on this one. It runs
            // only when the "location" setting is true (false when unset) and that tracker is
            // connected.
            startLocationIfEnabled(instance);
        } else {
            Logger.logDebug("Google API Client", "Unknown last location");
        }
    }

    public void startLocationIfEnabled(SypiSdk instance) {
        if (NetworkHelper.readBooleanSetting(instance, "location", false)) {
            LocationTracker locationTracker = SynchronyPlugInActivity.getSessionTracker();
            if (locationTracker.isClientConnected()) {
                Runnable action = new ActionRunnable(instance, 1);
                instance.execute(action);
            }
        }
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (apiClient == null) {
            return;
        } else if (requestCode != 3576) {
            return;
        }
        boolean fine = false;
        boolean coarse = false;
        int length = permissions.length;
        // Scanning stops at the first granted fine permission; a granted coarse permission is
        // noted, but the loop goes on. Either grant triggers requestUpdates. A missing client or a
        // different request code ends the method before this point.
        for (int i = 0; i < length; i++) {
            String permission = permissions[i];
            if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)
                    && (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                fine = true;
                break;
            } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission) &&
                    (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                coarse = true;
            }
        }
        if (fine || coarse) {
            Logger.logDebug("Location Permission", "Granted");
            requestUpdates();
        } else {
            Logger.logDebug("Location Permission", "Denied");
        }
    }

    public void connect() {
        if (!canConnect()) {
            return;
        }
        apiClient.connect();
    }

    public void disconnect() {
        if (!isClientConnected()) {
            return;
        }
        apiClient.disconnect();
    }

    public static boolean hasFinePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("MissingPermission")
    public static void fetchLastLocation(Context context) {
        // Only fine permission is accepted here, unlike requestUpdates, which also accepts coarse.
        if (!hasFinePermission(context)) {
            return;
        }
        try {
            FusedLocationProviderClient client = LocationServices
                    .getFusedLocationProviderClient(context);
            Task<Location> task = client.getLastLocation();
            // Tasks.await blocks the calling thread until the last known location arrives. Any
            // failure, including a call on the main thread, is swallowed and the cache stays
            // unchanged, as it does for a null location.
            Location location = Tasks.await(task);
            if (location != null) {
                setLastLocation(location.getLatitude(), location.getLongitude());
            }
        } catch (Throwable e) {
        }
    }

    public static synchronized void setLastLocation(double lat, double lng) {
        lastLatitude = lat;
        lastLongitude = lng;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
