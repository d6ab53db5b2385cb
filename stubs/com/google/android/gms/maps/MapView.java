// Stand-in for Google Maps' MapView (play-services-maps is not served by a reachable registry, and a map
// renderer is not rebuilt): a plain view that hands its GoogleMap to getMapAsync and draws the camera
// target and markers as dots on a plain background.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /**
     * Empty, as are the other lifecycle methods, whereas Google Maps' MapView needs these calls to
     * create, run and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, getWidth(), getHeight());
    }
}
