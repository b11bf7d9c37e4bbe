// Stand-in for the Google Maps add-on library (com.google.android.maps), written for this project
// from the calls its code makes. The renderer is not rebuilt: no map tiles are fetched or drawn.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. There is no gradual fly-over: the centre jumps to the new place.
 */
public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Keeps any level as given, unlike the library's setZoom, which clamps it and returns the
     * result.
     */
    public void setZoom(int zoomLevel) {
        mMapView.mZoomLevel = zoomLevel;
        mMapView.invalidate();
    }

    public void animateTo(GeoPoint geoPoint) {
        mMapView.mMapCenter = geoPoint;
        mMapView.invalidate();
    }

    /**
     * Centres the map on the point, then posts the runnable to the map's UI thread, so it runs
     * once the caller's current work is done and the map has been redrawn at its new centre.
     */
    public void animateTo(GeoPoint geoPoint, Runnable whenDone) {
        animateTo(geoPoint);
        mMapView.post(whenDone);
    }
}
