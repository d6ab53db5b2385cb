// Stand-in for Google Maps' MapsInitializer (see MapView): nothing to load for the plain map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        // Always reports success without initializing anything, unlike Google Maps.
        return 0;
    }
}
