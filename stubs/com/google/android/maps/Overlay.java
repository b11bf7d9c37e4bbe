// Stand-in for the Google Maps add-on library (com.google.android.maps), written for this project
// from the calls its code makes. The renderer is not rebuilt: no map tiles are fetched or drawn.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn over the map. MapView draws its overlays in list order and offers touches and
 * taps to them from the last one down; the defaults draw nothing and handle nothing.
 */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * Returns true if this overlay handled the tap, so no overlay below it gets it.
     */
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        return false;
    }

    /**
     * Returns true if this overlay consumed the event, so neither the overlays below it nor the
     * map see it.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
