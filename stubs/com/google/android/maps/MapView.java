// Stand-in for the Google Maps add-on library (com.google.android.maps), written for this project
// from the calls its code makes. The renderer is not rebuilt: no map tiles are fetched or drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of plain background colour with overlays drawn on it. Touches go to the overlays from the
 * last one down; each touch that ends (ACTION_UP) is also a tap at that place, offered the same
 * way to the overlays' onTap. The map starts at 0,0 and zoom level 1.
 */
public class MapView extends ViewGroup {

    GeoPoint mMapCenter = new GeoPoint(0, 0);
    int mZoomLevel = 1;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);

    /**
     * The key is not used; nothing is fetched.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC));
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public GeoPoint getMapCenter() {
        return mMapCenter;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : mOverlays) {
            // Each overlay is drawn once, with shadow false, whereas the library's MapView draws
            // every overlay twice a frame: first with shadow true, then with shadow false.
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = mOverlays.size() - 1; i >= 0; i--) {
            if (mOverlays.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint tapped = mProjection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(tapped, this)) {
                    break;
                }
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No child views: everything on the map is drawn by the overlays.
    }
}
