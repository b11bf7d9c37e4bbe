/*
 * Map distance helpers: one stretches a pixel length measured at the equator to fit a given
 * latitude, the other measures the distance in metres between two points.
 */
package com.jalbebex.findmyheadset.utilities.map;

import android.location.Location;

import com.google.android.maps.GeoPoint;

public class MapDistances {

    public static int equatorPixelsToCorrectPixels(int equatorPixels, GeoPoint geoPoint) {
        // GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; at 60 degrees the cosine
        // is 0.5, so 100 equator pixels become 200.
        double latitude = (geoPoint.getLatitudeE6() / 1E+6);

        // Scale equator pixels by 1 / cos(latitude) to get pixels at the given latitude
        double multiplier = 1 / Math.cos(Math.toRadians(latitude));
        double radiusInPixelsAtGivenLatitude = equatorPixels * multiplier;
        return (int) Math.round(radiusInPixelsAtGivenLatitude);
    }

    public static float getDistanceBetween (GeoPoint geoPoint1, GeoPoint geoPoint2) {
        float distanceBetweenInMetres[] = new float[] {0.0f};
        Location.distanceBetween(geoPoint1.getLatitudeE6() / 1E6, geoPoint1.getLongitudeE6() / 1E6, geoPoint2.getLatitudeE6() / 1E6, geoPoint2.getLongitudeE6() / 1E6, distanceBetweenInMetres);
        return distanceBetweenInMetres[0];
    }
}
