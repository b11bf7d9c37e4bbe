// Stand-in for the Google Maps add-on library (com.google.android.maps), written for this project
// from the calls its code makes. The renderer is not rebuilt: no map tiles are fetched or drawn.
package com.google.android.maps;

/**
 * A place on the map in integer microdegrees (degrees x 1E6).
 */
public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }

    /**
     * Without equals here, equal coordinates give unequal points, unlike the library's GeoPoint.
     */
    @Override
    public String toString() {
        return mLatitudeE6 + "," + mLongitudeE6;
    }
}
