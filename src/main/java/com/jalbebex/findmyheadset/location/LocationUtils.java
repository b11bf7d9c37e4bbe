/*
 * Reads the device's most recent stored location fix and copies it into a diary event, and tests
 * whether a coordinate triple is the all-zero "unknown" value. getBestLastKnownLocation briefly
 * registers one listener with the GPS, network and passive providers, reads each provider's last
 * known fix, unregisters the listener, and returns the first non-null fix in that order.
 * fillLocationData relies on it and leaves the bean untouched when it returns null.
 */
package com.jalbebex.findmyheadset.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.jalbebex.findmyheadset.database.dao.beans.DiaryEventBean;

/**
 * Helper class to help retrieve location data from device.
 */
public class LocationUtils {
	private static final String TAG = "LocationUtils";
	
	/**
     * Method responsible for filling the location related information for the diary event.
     * @param context
     * @param diaryEventBean - diary event to be filled with info
     */
    @Deprecated
    public static void fillLocationData(Context context, DiaryEventBean diaryEventBean){
        // Device location
    	Location lastKnownLocation = getBestLastKnownLocation(context);
    	// When no provider has a stored fix, the bean keeps whatever location fields it already
    	// held; only a warning is logged.
    	if(lastKnownLocation != null) {
	        diaryEventBean.setAccuracy(lastKnownLocation.getAccuracy());
	        diaryEventBean.setLatitude(lastKnownLocation.getLatitude());
	        diaryEventBean.setLongitude(lastKnownLocation.getLongitude());
	        diaryEventBean.setLocationTimestamp(lastKnownLocation.getTime());
    	} else {
    		Log.w(TAG, "Could not find any past known location");
    	}
    }
    
    /**
     * <p>
     * Method responsible for getting the best recently stored location. 
     * </p> 
     * GPS is preferred, then network, then passive.
     * 
     * @param context
     * @return the last known location, or null if none is known
     */
    public static Location getBestLastKnownLocation(Context context) {
    	// The listener only logs; it gives requestLocationUpdates a callback to register while the
    	// last known fixes are read.
    	LocationListener mockLocationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d(TAG, "Provider status changed: " + provider);
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			
			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "Location changed! Provider: " + location.getProvider());
			}
		};
    	
    	LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	// A minimum time of 0 ms and a minimum distance of 0 m ask for every update; the same
    	// listener is used for all three providers so one removeUpdates call clears them all.
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mockLocationListener);
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mockLocationListener);
    	locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mockLocationListener);
    	
    	Log.d(TAG, "Enabled GPS: " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    	Log.d(TAG, "Enabled network: " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    	Log.d(TAG, "Enabled passive: " + locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
    	
    	Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	Location wifiLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
    	Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER); 
    	
    	// The listener is removed before returning so the three registrations do not outlive this
    	// method.
    	locationManager.removeUpdates(mockLocationListener);
    	
    	// Fixes are chosen by provider, not by timestamp, so an hour-old GPS fix wins over a fresh
    	// network fix; null is returned only when all three providers return null.
    	if (gpsLocation != null) {
    		Log.d(TAG, "Got gps");
    		return gpsLocation;
    	} else if (wifiLocation != null) {
    		Log.d(TAG, "Got wifi");
    		return wifiLocation;
    	} else {
    		Log.d(TAG, "Got passive");
    		return passiveLocation;
    	}
    }
    
    public static boolean isLocationUnknown(final double latitude, final double longitude,
			final float accuracy) {
		// Only the exact triple (0, 0, 0) counts as unknown; a fix at latitude 0, longitude 0 with
		// accuracy 5 is treated as known.
		return latitude == 0 && longitude == 0 && accuracy == 0;
	}
}
