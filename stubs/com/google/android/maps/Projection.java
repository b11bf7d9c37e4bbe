// Stand-in for the Google Maps add-on library (com.google.android.maps), written for this project
// from the calls its code makes. The renderer is not rebuilt: no map tiles are fetched or drawn.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between places and the map view's pixels with the Web Mercator projection: the world is
 * a square of 256 x 2^zoom pixels, and the map's centre sits at the middle of the view.
 */
public class Projection {

    private static final double EARTH_CIRCUMFERENCE_IN_METERS = 2 * Math.PI * 6378137;

    private final MapView mMapView;

    /**
     * This is a class built by MapView, whereas the library declares Projection as an interface
     * that MapView supplies.
     */
    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * A null out is dereferenced here and throws, whereas the library's Projection allocates and
     * returns a new Point when out is null.
     */
    public Point toPixels(GeoPoint geoPoint, Point out) {
        GeoPoint center = mMapView.getMapCenter();
        double worldSize = getWorldSizeInPixels();
        out.x = (int) Math.round((worldX(geoPoint) - worldX(center)) * worldSize + mMapView.getWidth() / 2.0);
        out.y = (int) Math.round((worldY(geoPoint) - worldY(center)) * worldSize + mMapView.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mMapView.getMapCenter();
        double worldSize = getWorldSizeInPixels();
        double worldX = worldX(center) + (x - mMapView.getWidth() / 2.0) / worldSize;
        double worldY = worldY(center) + (y - mMapView.getHeight() / 2.0) / worldSize;
        double longitude = worldX * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /**
     * Returns how many pixels the given length covers at the equator at the current zoom.
     */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters * getWorldSizeInPixels() / EARTH_CIRCUMFERENCE_IN_METERS);
    }

    private double getWorldSizeInPixels() {
        return 256 * Math.pow(2, mMapView.getZoomLevel());
    }

    /** Longitude as a fraction of the world's width, 0 at 180 W. */
    private static double worldX(GeoPoint geoPoint) {
        return (geoPoint.getLongitudeE6() / 1E6 + 180) / 360;
    }

    /** Mercator latitude as a fraction of the world's height, 0 at the top. */
    private static double worldY(GeoPoint geoPoint) {
        double latitude = Math.toRadians(geoPoint.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(Math.PI / 4 + latitude / 2)) / Math.PI) / 2;
    }
}
