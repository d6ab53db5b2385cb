/*
 * Keeps a single fused-location subscription for the process and republishes each fix that is at
 * most a minute old. getInstance builds the tracker lazily. Its constructor sets up a
 * high-accuracy request, asks the settings client to check location settings and subscribes at
 * once. The provider calls back into onLocationChanged, which stamps and stores the fix and passes
 * it as a LocationHolder to AppManager's post. startLocationUpdates and stopLocationUpdates toggle
 * the subscription through the requesting flag, so repeated starts register the callback only
 * once.
 */
package com.honeywell.his.ha.dc.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.honeywell.his.ha.dc.c.l.location.LocationHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.util.Log;

/**
 * Get the current geographic location of the device.
 */
public class LocationTracker {

    private static LocationTracker instance;

    private static Object lock = new Object();

    /**
     * Last non-null fix. Its time field holds the moment the fix was received, not the provider's
     * fix time, because onLocationChanged overwrites it.
     */
    private Location lastLocation;

    /**
     * True while the callback is registered. It blocks a second registration, and
     * stopLocationUpdates clears it so that a later start can register again.
     */
    private boolean requesting = false;

    private LocationRequest locationRequest;

    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            // Only the newest location of a batched result is handled.
            onLocationChanged(locationResult.getLastLocation());
        }
    };

    private Context context;

    private LocationTracker(Context context) {

        this.context = context;

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(2000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Because the constructor subscribes, the first getInstance call starts tracking even if
        // startLocationUpdates is never called explicitly.
        startLocationUpdates();
    }

    public static LocationTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                // The second null check inside the lock means only one of the threads racing on
                // first use builds the tracker. The Context of that call is kept for the
                // singleton's lifetime.
                if (instance == null) {
                    instance = new LocationTracker(context);
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        if (requesting) {
            return;
        }

        // Only coarse-location permission is checked, and only from API 23, where runtime
        // permissions exist. If it is missing, the method returns without subscribing and leaves
        // requesting false, so a later call tries again.
        if (Build.VERSION.SDK_INT < 23 ||
            (Build.VERSION.SDK_INT >= 23 &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Callbacks are delivered on the calling thread's Looper; a thread without one falls
            // back to the main thread.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }

            FusedLocationProviderClient locationProviderClient =
                    LocationServices.getFusedLocationProviderClient(context);

            locationProviderClient.requestLocationUpdates(
                    locationRequest, locationCallback, looper);

            requesting = true;
        }
    }

    /**
     * Get the most recently retrieved location, if it is at most one minute old.
     */
    public synchronized Location getRecentLocation() {

        // if lastLocation is null or older than one minute then return null
        // else if it is current then return it
        if (lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() > 60000L) {
            // The window is inclusive: a fix stored at time T is returned up to T + 60000 ms, and
            // null is returned from T + 60001 ms on.
            return null;
        }
        else {
            return lastLocation;
        }
    }

    public void onLocationChanged(Location location) {

        if (location != null) {
            // Overwriting the fix time with the wall clock makes the one-minute check measure age
            // since receipt, so a provider fix that was already older is still treated as fresh.
            location.setTime(System.currentTimeMillis());
            lastLocation = location;
        }
        else {
            // A null result keeps the previous lastLocation, so the code below can still re-post
            // it while it is under a minute old.
            Log.d(Log.LogLevel.DEBUG, "GoogleLocationUtils", "onLocationChanged: Location is null!");
        }

        Log.d(Log.LogLevel.ERROR, "GoogleLocationUtils", "onLocationChanged: " + location);

        // post the recent location
        Location recentLocation = getRecentLocation();
        // Only a location that passes the one-minute check is posted; with no fix yet, nothing is
        // posted.
        if (recentLocation != null) {
            LocationHolder locationHolder = new LocationHolder(recentLocation);
            AppManager.getInstance(context).post(locationHolder);
        }
    }

    public void stopLocationUpdates() {

        FusedLocationProviderClient locationProviderClient =
                LocationServices.getFusedLocationProviderClient(context);
        // Removing the same callback object that was registered ends the subscription. Clearing
        // requesting lets startLocationUpdates register again.
        locationProviderClient.removeLocationUpdates(locationCallback);
        requesting = false;
    }
}
