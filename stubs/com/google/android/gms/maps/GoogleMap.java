// Stand-in for Google Maps' GoogleMap (see MapView): keeps the camera and the markers, and makes its
// snapshot by drawing the plain map into a bitmap.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private final MapView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMapClickListener clickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom >= 0) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /**
     * Returns nothing here; Google Maps' addMarker returns the Marker it places.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                int w = view.getWidth() > 0 ? view.getWidth() : 320;
                int h = view.getHeight() > 0 ? view.getHeight() : 180;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap), w, h);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Plain map: a light background, the markers as red dots placed around the camera target. */
    void draw(Canvas canvas, int w, int h) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        double scale = 256 * Math.pow(2, zoom) / 360.0;
        for (MarkerOptions marker : markers) {
            LatLng p = marker.getPosition();
            float x = (float) (w / 2.0 + (p.longitude - target.longitude) * scale);
            // Latitude maps linearly here, unlike the Mercator projection of Google Maps, so
            // markers far from the target sit off from where the real map would show them.
            float y = (float) (h / 2.0 - (p.latitude - target.latitude) * scale);
            canvas.drawCircle(x, y, Math.max(4, Math.min(w, h) / 20f), paint);
        }
    }
}
