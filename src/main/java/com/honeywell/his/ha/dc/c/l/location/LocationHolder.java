/*
 * Wraps one Location passed in at construction and hands it back unchanged; no method replaces it.
 */
package com.honeywell.his.ha.dc.c.l.location;

import android.location.Location;

public class LocationHolder {

    private Location location;

    public LocationHolder(Location value) {
        location = value;
    }

    public Location getLocation() {
        return location;
    }
}
