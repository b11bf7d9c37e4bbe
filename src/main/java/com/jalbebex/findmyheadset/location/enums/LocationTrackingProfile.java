package com.jalbebex.findmyheadset.location.enums;

/**
 * 
 * This enum contains possible tracking profiles
 * and all parameters connected with them.
 * 
 * Time window is period during which, together with distanceLimit,
 * info about potential location change of mobile device is stored.
 * Speed range determines in which range of speed profile can be applied.
 * DistanceLimit - limit for profile location distance. (0 = no limit)
 * refreshInterval - refresh interval in which new location will be obtained
 * priority: determines which profile is preferred if more then one are in use.
 * 
 * all intervals are in milliseconds, speeds in m/s, distance in m. 
 */
public enum LocationTrackingProfile {
	
	/**
	 * Every field is zero: no window, no speed range and the lowest priority.
	 */
	NO_PROFILE_SELECTED(0, 0, 0, 0, 0, 0),
    
    /**
     * The window and refresh are both 600000 ms, which is 10 minutes. The upper speed of 0.277 m/s
     * is about 1 km/h.
     */
    STATIONARY_PROFILE(10 * 60 * 1000, 0, 0.277f, 0, 10 * 60 * 1000, 1),
    
    /**
     * The speed range 0.278 to 1.388 m/s is about 1 to 5 km/h. The window is 2 minutes and the
     * refresh 5 minutes.
     */
    WALKING__PROFILE(2 * 60 * 1000, 0.278f, 1.388f, 0, 5 * 60 * 1000, 2),
    
    /**
     * Starts at 1.389 m/s, just above the walking maximum, and has no upper bound.
     */
    CAR_PROFILE(1 * 60 * 1000, 1.389f, Float.MAX_VALUE, 0, 3 * 60 * 1000, 3),
    
    /**
     * A 15 s window with no speed range, no refresh and priority 4.
     */
    IN_CALL_PROFILE(15 * 1000, 0, 0, 0, 0, 4),
    
    EVENT_RECEIVED_PROFILE(15 * 1000, 0, 0, 0, 0, 5);
    
    private final long timeWindow;
    private final float speedRangeLow;
    private final float speedRangeHigh;
    private final long distanceLimit;
    private final long refreshInterval;
    private final int priority;
    
    private LocationTrackingProfile(long timeWindow, float speedRangeLow, float speedRangeHigh, long distanceLimit, long refreshInterval, int priority) {
    	this.timeWindow = timeWindow;
    	this.speedRangeLow = speedRangeLow;
    	this.speedRangeHigh = speedRangeHigh;
        this.distanceLimit = distanceLimit;
        this.refreshInterval = refreshInterval;
        this.priority = priority;
    }
    
    public long getTimeWindow() {
        return timeWindow;
    }

    public float getSpeedRangeLow() {
        return speedRangeLow;
    }
    
    public float getSpeedRangeHigh() {
        return speedRangeHigh;
    }
    
    public long getDistanceLimit() {
        return distanceLimit;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public int getPriority() {
        return priority;
    }
    
    /**
     * Values 4 and 5 map to CAR_PROFILE, not to IN_CALL or EVENT_RECEIVED. Values of 0 or less map
     * to STATIONARY_PROFILE.
     */
    public static LocationTrackingProfile getProfileByPriority(int priority){
    	return (priority<=1) ? STATIONARY_PROFILE :
    		   (priority>=3) ? CAR_PROFILE :
    		   (priority==2) ? WALKING__PROFILE :
    		   NO_PROFILE_SELECTED;
    }
}
