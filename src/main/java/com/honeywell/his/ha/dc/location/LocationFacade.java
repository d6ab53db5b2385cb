/*
 * Keeps one process-wide facade whose startTracking and stopTracking forward to the
 * LocationTracker singleton. The facade passes along the Context from the first getInstance call
 * and ignores the Context given to later calls.
 */
package com.honeywell.his.ha.dc.location;

import android.content.Context;

/**
 * A convenience facade of grouping together location features.
 */
public class LocationFacade {

    private static LocationFacade instance;
    private Context context;

    private LocationFacade(Context context) {
        this.context = context;
    }

    public static LocationFacade getInstance(Context context) {
        if (instance == null) {
            instance = new LocationFacade(context);
        }
        return instance;
    }

    public void startTracking() {

        // The first LocationTracker.getInstance call already subscribes in the tracker
        // constructor, so this start call then returns early on the tracker's requesting flag.
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        locationTracker.startLocationUpdates();
    }

    public void stopTracking() {

        LocationTracker locationTracker = LocationTracker.getInstance(context);
        locationTracker.stopLocationUpdates();
    }
}
