/*
 * Runs as an Android started service that tracks the device's location while a Bluetooth headset
 * is connected and answers location requests that arrive as start commands. A headset connection
 * picks a tracking profile from the last known fix's speed. Each profile sets the GPS and network
 * update intervals, the distance limit and the relevance time window. Every fix from the default
 * listeners is added to a shared list, can move the profile up or down, and triggers pruning of
 * the list to the window. A request registers short-lived GPS and network listeners, and a timer
 * answers it with the first GPS fix, else the first network fix, else the aged best listed
 * location, else a placeholder; requests arriving in the meantime are queued and get the same
 * location. A GPS status listener turns GPS off after a minute with no fix and no satellites, and
 * a later fix turns it back on after more than 50 m of movement or ten minutes.
 */
package com.jalbebex.findmyheadset.location;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.diary.PersistenceAdapter;
import com.jalbebex.findmyheadset.location.enums.LocationAccuracyProfile;
import com.jalbebex.findmyheadset.location.enums.LocationTrackingProfile;
import com.jalbebex.findmyheadset.location.response.GetLocationResponse;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.communicator.Request;
import com.jalbebex.findmyheadset.utilities.general.DefaultValues;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.general.TimeUtility;
import com.jalbebex.findmyheadset.utilities.log.FileLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for interaction with android location API
 * It will log recorded locations, and compare them in given locationTimeWindow
 * to discern which is the best one.
 */
public class LocationService extends Service{
    /**
     * Of these actions, handleStartCommand dispatches on LOCATION_SERVICE_REQUEST,
     * REFRESH_UPDATE_ACTION, CALL_STARTED and CALL_ENDED, comparing them case-insensitively.
     */
    public static final String LOCATION_SERVICE_REQUEST = "com.jalbebex.location.LOCATION_SERVICE_REQUEST";
    public static final String REFRESH_UPDATE_ACTION = "com.jalbebex.location.REFRESH_UPDATE_ACTION";
    public static final String CALL_STARTED = "com.jalbebex.location.CALL_STARTED";
    public static final String CALL_ENDED = "com.jalbebex.location.CALL_ENDED";
    public static final String START_TRACKING = "com.jalbebex.location.START_TRACKING";
    public static final String STOP_TRACKING = "com.jalbebex.location.STOP_TRACKING";
    /**
     * Intent extra key read by the REFRESH_UPDATE_ACTION branch and compared with
     * LocationAccuracyProfile.LOWER_ACCURACY to choose the refresh multiplier.
     */
    public static final String REFRESH_UPDATE_EXTRA = "RefreshUpdateExtra";
    /**
     * Provider name of the placeholder Location sent when a request times out and no recorded
     * location is left in the time window.
     */
    public static final String NO_LOCATION_AVAILABLE_PROVIDER = "NoLocationAvailable";
    public static final String SERVICE_NAME = "Location";

    private final int REGISTER_GENERAL_LISTENER = 0;

    //Limit used for GPS restart.
    // If GPS is not available for long period of time.
    // We should try to reinitialized it, to try to get a GPS fix again
    public static final long GPS_TIMEOUT_LIMIT = 60 * 1000;
    public static final String TAG = "LocationService";
    /**
     * Number of fixes within 50 m of the previous one, counted while not stationary, after which
     * the profile steps down one priority level.
     */
    private static final int STATIONARY_DETECETION_LIMIT = 8;
    /**
     * Value mProfileRequestCounter must reach before a GPS fix suggesting a lower or equal profile
     * is applied. With the counter starting at 0, that takes 11 consecutive GPS fixes that suggest
     * the same profile.
     */
    private static final int DOWNGRADE_LIMIT = 10;
    /**
     * Scales every profile refresh interval in setListenerIntervalsAndRange. A value of 2 halves
     * the update rate of both providers.
     */
    private static final int FREQUENT_GENERAL_REFRESH_MULTIPLIER = 1;
    private static final int INFREQUENT_GENERAL_REFRESH_MULTIPLIER = 2;
    /**
     * Static and public, so it is shared by every instance. It is true from the moment a request
     * registers its immediate listeners until that request's timer has answered.
     */
    public static boolean mIsEventBeingProcessed = false;

    //Current profile, with applied settings and timewindow
    private LocationTrackingProfile mCurrentProfile = LocationTrackingProfile.NO_PROFILE_SELECTED;
    /**
     * Requests that arrived while another one was awaiting its timer. They are answered and
     * emptied by resolveUnfullfiledRequest with whatever location the running request sends.
     */
    private Set<Request> mUnfulfilledRequests;
    private LocationManager mLocationManager;
    /**
     * Both are DefaultLocationListener instances. The network one is also registered on the
     * passive provider, so removing it drops both registrations.
     */
    private LocationListener mGpsLocationListener;
    private LocationListener mNetworkLocationListener;
    /**
     * Last fix seen by DefaultLocationListener. The distance to it drives GPS reactivation and
     * stationary or walking detection.
     */
    private Location previousLocation;
    /**
     * mProfileRequestCounter counts GPS fixes that repeat mTargetProfile. mStationaryCounter
     * counts fixes within 50 m and is reset only when it reaches its limit, so the counted fixes
     * need not be consecutive. mFrequencyMultiplier is 1 or 2.
     */
    private int mProfileRequestCounter,
            mStationaryCounter,
            mFrequencyMultiplier;
    //Profile which can be set if certain amount of requests for it will be received
    // i.e. if we are moving with walking speed constantly, profile will be updated
    // if we stand still or increase/decrease our speed we should wait for a while to check profile change
    private LocationTrackingProfile mTargetProfile;
    //LocationWindow in which location will be treated as relevant
    private long mTimeWindow,
            mGpsLastFixTime,
            mGpsNoSignalShutdownTime;
    /**
     * mGpsRequested is true while the current profile wants GPS, and it stays true when the status
     * listener shuts GPS down for lack of signal. mGpsNoSignalDetected marks that shutdown, and
     * the reactivation check in DefaultLocationListener needs both flags.
     */
    private boolean mGpsRequested,
            mGpsNoSignalDetected;
    private LocationTrackingProfile mPreviousProfile;
    private LocationListener mImmediateGpsLocationListener;
    private LocationListener mImmediateNetworkLocationListener;
    /**
     * First GPS and network fixes captured for the request being processed. They are read by its
     * timer and cleared at the start and end of each request.
     */
    private Location mImmediateGpsLocation;
    private Location mImmediateNetworkLocation;
    private GpsStatus.Listener mGpsStatusListener;

    //This flag is needed to make sure, that location will be notified only once on listener
    private boolean mIsImmediateGpsLocationReceived = false,
            mIsImmediateNetworkLocationReceived = false;
    private Communicator mCommunicator;
    private PersistenceAdapter mPersistenceAdapter;
    /**
     * Fixes in arrival order: the seeded last known location, connection-time fixes and every
     * default-listener fix. Only getBestLocationInTimeWindow removes entries, namely those older
     * than mTimeWindow.
     */
    private List<Location> mRecordedLocationList;
    /**
     * Holds the corrected copy produced by the last getBestLocationInTimeWindow call, or null when
     * nothing was in the window.
     */
    private Location mBestLocationInTimeWindow;
    private Timer mRecurringTimer;

    //Pointers for bluetooth operations
    private NativeBluetoothCommunicatorHandler mNativeBluetoothCommunicatorHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        mPersistenceAdapter = new PersistenceAdapter(this);
        mCommunicator = new Communicator(this);
        // The list was created just above, so the emptiness check below is always true here and
        // the seeding below always runs.
        mRecordedLocationList = new LinkedList<Location>();
        mUnfulfilledRequests = new HashSet<Request>();

        //If list is empty, seed it with the best last known location
        if(mRecordedLocationList.isEmpty()){
            // The last known location may be old or null. Only a non-null one is added, and
            // pruning later removes it once it falls outside the window.
            Location tmpLastKnown = LocationUtils.getBestLastKnownLocation(this);
            if(tmpLastKnown!=null){
                mRecordedLocationList.add(tmpLastKnown);
            }
        }
        // The listener objects must exist before any setProfile call registers them with the
        // location manager.
        setUpLocationListeners();

        //Set up frequency multiplier basing on accuracy ppreference
        mFrequencyMultiplier = Settings.getLocationAccuracyProfile(this) == LocationAccuracyProfile.LOWER_ACCURACY ? INFREQUENT_GENERAL_REFRESH_MULTIPLIER : FREQUENT_GENERAL_REFRESH_MULTIPLIER;

        // Headset events arrive through mCommunicator. Connecting, or learning that a device is
        // already connected, starts tracking; disconnecting stops the default listeners and clears
        // the profile.
        mNativeBluetoothCommunicatorHandler = new NativeBluetoothCommunicatorHandler(){
            @Override
            public void onDeviceDisconnectedEvent(BluetoothDevice device) {
                Log.d(TAG, "Stop tracking");
                // Removing mNetworkLocationListener also ends its passive-provider registration.
                // Resetting the profile to NO_PROFILE_SELECTED lets the next connection's
                // setProfile calls take effect instead of being treated as no-ops.
                mLocationManager.removeUpdates(mNetworkLocationListener);
                mLocationManager.removeUpdates(mGpsLocationListener);
                mGpsRequested= false;
                mCurrentProfile = LocationTrackingProfile.NO_PROFILE_SELECTED;
            }

            @Override
            public void onDeviceConnectedEvent(BluetoothDevice device) {
                Log.d(TAG, "Start tracking");
                handleConnection();
            }

            @Override
            public void onGetConnectedDeviceResponse(BluetoothDevice device, int responseId) {
                // A null device means nothing is connected yet, so tracking waits for
                // onDeviceConnectedEvent.
                if(device !=null){
                    handleConnection();
                }
            }
        };

        //Set global location manager pointer
        mLocationManager =
                (LocationManager)
                        getSystemService(Context.LOCATION_SERVICE);

        // mLocationManager is assigned above, before the receiver starts and the connected-device
        // query goes out, because the handler's callbacks use it.
        mCommunicator.addHandler(mNativeBluetoothCommunicatorHandler);

        mCommunicator.startReceiver();
        // The answer arrives in onGetConnectedDeviceResponse, so a headset that was connected
        // before the service started also begins tracking.
        mNativeBluetoothCommunicatorHandler.getConnectedDeviceRequest();

        // The listener is kept in a field so onDestroy can remove it.
        mLocationManager.addGpsStatusListener(mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                Log.d(TAG, "Current gps status: " + event);
                // Only the satellites listed in the current status are counted. The count says
                // whether any are visible, not whether they are used in a fix.
                GpsStatus status = mLocationManager.getGpsStatus(null);
                Iterator<GpsSatellite> iter = status.getSatellites().iterator();
                int numberSatellites = 0; // num of visible satellites
                while (iter.hasNext()) {
                    iter.next();
                    numberSatellites++;
                }
                //If <GPS_TIMEOUT_LIMIT> sec no gps fix or any satelites visible, disable gpd, as it can't be used anyway
                if(System.currentTimeMillis() - mGpsLastFixTime > GPS_TIMEOUT_LIMIT && numberSatellites == 0 && mGpsRequested){
                    // Shutdown requires all of these at once: more than GPS_TIMEOUT_LIMIT (60 s)
                    // since mGpsLastFixTime, zero satellites, a profile that wants GPS, and an
                    // event other than GPS start. mGpsRequested is left true so a later
                    // default-listener fix can turn GPS back on.
                    if(event != GpsStatus.GPS_EVENT_STARTED){
                        Log.d(TAG, "GPS should be disabled, as no fix is available");
                        FileLogger.appendLog("Disabling gps as no sattelites are visible after 2 minutes", "cabotEL.log");
                        // Only the tracking GPS listener is removed. Network and passive updates
                        // keep flowing into DefaultLocationListener, which checks for
                        // reactivation.
                        mLocationManager.removeUpdates(mGpsLocationListener);
                        mGpsNoSignalDetected = true;
                        mGpsNoSignalShutdownTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * Starts tracking after a headset got connected, using the best last known location
     * to pick the initial profile.
     */
    private void handleConnection(){
        Log.d(TAG, "Start tracking");
        // Forcing the stationary profile first registers network updates at once, whether or not a
        // last known location exists. If the speed later maps to stationary too, the second call
        // is a no-op.
        setProfile(LocationTrackingProfile.STATIONARY_PROFILE);
        // The same lookup as in onCreate, so the same location may be added to
        // mRecordedLocationList twice. That only affects the list length, because ties in
        // getBestLocationInTimeWindow keep the earlier entry.
        Location fastLocation = LocationUtils.getBestLastKnownLocation(this);
        if(fastLocation == null){
            FileLogger.appendLog("First location null!", "cabotEL.log");
            Log.d(TAG, "Retrieveng location was null");
            Log.d(TAG, "Enabled providers:");
            for(String providerName : mLocationManager.getProviders(true)){
                Log.d(TAG, providerName);
                FileLogger.appendLog("Enabled provider: " + providerName, "cabotEL.log");
            }
        }else {
            printLocationToFileLogger("First location received ", fastLocation);
            Log.d(TAG, "First location received! (Can be stale!)");
            Log.d(TAG, "Provider: " + fastLocation.getProvider());
            Log.d(TAG, "Accuracy: " + fastLocation.getAccuracy());
            Log.d(TAG, "Speed: " + fastLocation.getSpeed());
            Log.d(TAG, "Time: " + TimeUtility.formatMillisToHrsMinSecString(fastLocation.getTime()));
            // Ten minutes is 600,000 ms. Staleness is only logged; a stale location is still
            // recorded and still drives the profile below.
            if(fastLocation.getTime() < System.currentTimeMillis() - 10 * 60 * 1000L){
                Log.d(TAG, "Stale! Location older than 10 minutes!");
            }else {
                Log.d(TAG, "Location is " + TimeUtility.formatMillisToHrsMinSecStringWithoutCalendar(System.currentTimeMillis() - fastLocation.getTime()) + " old");
            }
            mRecordedLocationList.add(fastLocation);
            if(fastLocation.hasSpeed()){
                // A speed outside every range yields NO_PROFILE_SELECTED. With both providers
                // enabled, setProfile matches no branch for it, so the stationary profile from
                // above stays.
                setProfile(getProfileBySpeed(fastLocation.getSpeed()));
            }else {
                Log.d(TAG, "No speed available, defaulting to stationary profile");
                setProfile(LocationTrackingProfile.STATIONARY_PROFILE);
            }
        }
    }

    /**
     * Dispatches the action of a start command to profile changes or location request handling
     * @param intent
     * @param startId
     */
    public void handleStartCommand(Intent intent, int startId){
        // START_STICKY restarts the service with a null intent, which lands here and is only
        // logged.
        if(intent == null){
            Log.d(TAG, "Intent: null!");
        }else {
            String action = intent.getAction();
            if(action == null){
                Log.d(TAG, "There is no action in received intent!");
            }else {
                Log.d(TAG, "Start command: "+ action);
                // The checks are separate ifs, but the action strings differ, so at most one
                // branch runs. Call actions apply even with no headset connected, and they
                // register listeners through setProfile.
                if(action.equalsIgnoreCase(CALL_STARTED)){
                    setProfile(LocationTrackingProfile.IN_CALL_PROFILE);
                }
                if(action.equalsIgnoreCase(REFRESH_UPDATE_ACTION)){
                    Log.d(TAG, "Received new frequency setting");
                    // An extra value of 1 selects the infrequent multiplier (2). Any other value,
                    // or a missing extra (default 2), selects 1. While tracking, the current profile
                    // is re-registered with the new multiplier, and mTimeWindow is not touched.
                    // With no headset connected nothing is registered; the next connection uses it.
                    mFrequencyMultiplier = intent.getIntExtra(REFRESH_UPDATE_EXTRA, DefaultValues.LOCATION_ACCURACY_PROFILE) == LocationAccuracyProfile.LOWER_ACCURACY ? INFREQUENT_GENERAL_REFRESH_MULTIPLIER : FREQUENT_GENERAL_REFRESH_MULTIPLIER;
                    if(mCurrentProfile != LocationTrackingProfile.NO_PROFILE_SELECTED){
                        setListenerIntervalsAndRange(mCurrentProfile.getRefreshInterval(), mCurrentProfile.getDistanceLimit());
                    }
                }
                // After a call the car profile is set. A lower profile is reached later only
                // through the GPS downgrade counter or the stationary counter.
                if(action.equalsIgnoreCase(CALL_ENDED)){
                    setProfile(LocationTrackingProfile.CAR_PROFILE);
                }
                if(action.equalsIgnoreCase(LOCATION_SERVICE_REQUEST)){
                    // A missing extra gives a null request. The cast fails with ClassCastException
                    // if the extra holds another Serializable type.
                    Request request = (Request)intent.getSerializableExtra(Request.REQUEST_EXTRA);
                    handleRequest(request);

                }
            }
        }
    }

    /**
     * Two instances of each listener class are created, so each provider's registration can be
     * removed on its own.
     */
    private void setUpLocationListeners(){
        mNetworkLocationListener = new DefaultLocationListener();
        mGpsLocationListener = new DefaultLocationListener();

        mImmediateGpsLocationListener = new ImmediateEventLocationListener();
        mImmediateNetworkLocationListener = new ImmediateEventLocationListener();

    }

    private void handleRequest(Request request){
            // A busy service does not start a second timer. The request is queued and answered
            // with the location chosen for the request already in progress.
            if (mIsEventBeingProcessed == true) {
                synchronized(this){
                    Log.d(TAG, "Event received while processing previous event");
                    //If second request came while processing first one
                    mUnfulfilledRequests.add(request);
                }
            } else {
                // This is set before the listeners and timer are created, so a request arriving
                // while they are set up is queued.
                mIsEventBeingProcessed = true;
                Log.d(TAG, "Request received at: " + TimeUtility.formatMillisToHrsMinSecString(System.currentTimeMillis()));
                //Register for location update which should come within time window


                final long eventReceivalTime = System.currentTimeMillis();

                // A fix callback of the previous request may have run after its timer's reset,
                // so the new request starts from cleared fields.
                mImmediateGpsLocation = null;
                mImmediateNetworkLocation = null;
                mIsImmediateGpsLocationReceived = false;
                mIsImmediateNetworkLocationReceived = false;

                //Set listeners for event processing
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LocationTrackingProfile.EVENT_RECEIVED_PROFILE.getTimeWindow(),
                        LocationTrackingProfile.EVENT_RECEIVED_PROFILE.getDistanceLimit(),
                        mImmediateGpsLocationListener);

                // The GPS registration above uses the event profile's time window as its minimum
                // interval, and this network one uses its refresh interval. Each immediate
                // listener removes itself after its first fix, so at most one fix per provider is
                // kept.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LocationTrackingProfile.EVENT_RECEIVED_PROFILE.getRefreshInterval(),
                        LocationTrackingProfile.EVENT_RECEIVED_PROFILE.getDistanceLimit(),
                        mImmediateNetworkLocationListener);

                //Schedule a timer to send location event after,
                // regardless whether it was received or not
                Timer immediateLocationTimer = new Timer();
                // The timer fires once, after the event profile's time window. Until then fixes
                // only accumulate in the immediate fields; the response is built only in run.
                immediateLocationTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Immediate location timed out. Results:");
                        if (mImmediateGpsLocation != null) {
                            Log.d(TAG, "GPS Received. Time: " + TimeUtility.formatMillisToHrsMinSecString(mImmediateGpsLocation.getTime()) + " Accuracy: " + mImmediateGpsLocation.getAccuracy() + " Speed: " + mImmediateGpsLocation.getSpeed());
                            printLocationToFileLogger("Immediate GPS location ", mImmediateGpsLocation);
                        } else {
                            Log.d(TAG, "GPS location not received");
                        }
                        if (mImmediateNetworkLocation != null) {
                            Log.d(TAG, "Network Received. Time: " + TimeUtility.formatMillisToHrsMinSecString(mImmediateNetworkLocation.getTime()) + " Accuracy: " + mImmediateNetworkLocation.getAccuracy() + " Speed: " + mImmediateNetworkLocation.getSpeed());
                            printLocationToFileLogger("Immediate Network location ", mImmediateNetworkLocation);
                        } else {
                            Log.d(TAG, "Network location not received");
                        }
                        //Remove listener, as we already received our new location
                        mLocationManager.removeUpdates(mImmediateGpsLocationListener);
                        // These removals are repeated because a provider that never delivered a
                        // fix is still registered.
                        mLocationManager.removeUpdates(mImmediateNetworkLocationListener);

                        //If Gps location was received
                        if (mImmediateGpsLocation != null) {
                            // GPS wins over network whenever both arrived. adjustAccuracyForEvent
                            // changes the Location in place, so queued requests get the same
                            // adjusted object.
                            GetLocationResponse getLocationResponse = new GetLocationResponse(request.getRequestId(), adjustAccuracyForEvent(mImmediateGpsLocation, eventReceivalTime));
                            mCommunicator.sendResponse(getLocationResponse);
                            resolveUnfullfiledRequest(mImmediateGpsLocation);
                        }
                        //If network location was received
                        else if (mImmediateNetworkLocation != null) {
                            // The else makes network the fallback only when no GPS fix came within
                            // the window.
                            GetLocationResponse getLocationResponse = new GetLocationResponse(request.getRequestId(), adjustAccuracyForEvent(mImmediateNetworkLocation, eventReceivalTime));
                            mCommunicator.sendResponse(getLocationResponse);
                            resolveUnfullfiledRequest(mImmediateNetworkLocation);
                        }
                        //If neither gps or network location ar available as the event is received,
                        // this will send best location, regardless how old, stale or innacurate
                         if(mImmediateGpsLocation == null && mImmediateNetworkLocation == null) {
                            // This check runs only when neither immediate fix arrived. The best
                            // listed location is aged by getBestLocationInTimeWindow but not by
                            // adjustAccuracyForEvent.
                            Location bestLocationFound = getBestLocationInTimeWindow();
                            if(bestLocationFound != null){
                                GetLocationResponse getLocationResponse = new GetLocationResponse(request.getRequestId(), bestLocationFound);
                                mCommunicator.sendResponse(getLocationResponse);
                                resolveUnfullfiledRequest(bestLocationFound);
                            }else {
                                Log.d(TAG, "No location was available! Time: " + TimeUtility.formatMillisToHrsMinSecString(System.currentTimeMillis()));
                                // The placeholder carries only its provider name. Queued requests
                                // receive a separate placeholder instance.
                                GetLocationResponse getLocationResponse = new GetLocationResponse(request.getRequestId(), new Location(NO_LOCATION_AVAILABLE_PROVIDER));
                                mCommunicator.sendResponse(getLocationResponse);
                                resolveUnfullfiledRequest(new Location(NO_LOCATION_AVAILABLE_PROVIDER));
                            }

                        }


                        // Clearing the fields and flags lets the next request start from empty
                        // state. The two fields are also cleared at request start because a late
                        // fix callback can refill them after this point.
                        mImmediateGpsLocation = null;
                        mImmediateNetworkLocation = null;
                        mIsImmediateGpsLocationReceived = false;
                        mIsImmediateNetworkLocationReceived = false;
                        synchronized(this){
                            mIsEventBeingProcessed = false;
                        }
                        // Each request has its own timer; cancelling it ends its thread.
                        immediateLocationTimer.cancel();
                    }
                }, LocationTrackingProfile.EVENT_RECEIVED_PROFILE.getTimeWindow());
            }
    }

    /**
     * Method which takes gives a reference to last recorded locations and returns the best one
     * from selected time window
     * @return
     */
    private Location getBestLocationInTimeWindow(){
        //First check if there is any recent location in list
        Long currentTime = System.currentTimeMillis();
        // Stale entries are collected here and removed after the loop, because removing from the
        // list inside the for-each loop would throw ConcurrentModificationException.
        List<Location> locationsToRemove = new LinkedList<Location>();

        Log.d(TAG, "Time window: " + mTimeWindow);
        // The field is reset on every call, so a result is never carried over from an earlier
        // call.
        mBestLocationInTimeWindow = null;
        if(mBestLocationInTimeWindow !=null){
            Log.d(TAG, "Last known location from android:");
            Log.d(TAG, "--!!!-- Last known location: "+ mBestLocationInTimeWindow.getProvider() + " time: " + TimeUtility.formatMillisToHrsMinSecString(mBestLocationInTimeWindow.getTime()) + " accuracy: " + mBestLocationInTimeWindow.getAccuracy());
            Log.d(TAG, "--!!!-- Longitude: " + mBestLocationInTimeWindow.getLongitude() + " getLatitude: " + mBestLocationInTimeWindow.getLatitude());
        }else {
            Log.d(TAG, "Last known location was null");
        }

        //Constantly remove all elements which are older than time window timestamp
        //The rest of the list will contain only the top of best locations recorded within last time window
        for(Location location: mRecordedLocationList){
            //Remove location, if its timestamp did not match time window
            if(location.getTime() > currentTime-mTimeWindow){
                // The first entry inside the window becomes the starting candidate and is then
                // compared with itself, which changes nothing. mTimeWindow is zero until
                // setProfile first runs, and then an entry is kept only if its time is later than
                // now.
                if(mBestLocationInTimeWindow == null){
                    mBestLocationInTimeWindow = location;
                }

                // A smaller accuracy value is a tighter radius and wins. On equal accuracy the
                // newer fix wins; an older fix with equal accuracy never replaces the candidate.
                if(location.getAccuracy() < mBestLocationInTimeWindow.getAccuracy()){
                    Log.d(TAG, "------ Current best location: "+ location.getProvider() + " time: " + TimeUtility.formatMillisToHrsMinSecString(location.getTime()) + " accuracy: " + location.getAccuracy());
                    mBestLocationInTimeWindow = location;
                }else if(location.getAccuracy() == mBestLocationInTimeWindow.getAccuracy() && location.getTime() > mBestLocationInTimeWindow.getTime()){
                    mBestLocationInTimeWindow = location;
                }
            }else {
                // Entries at or before the cutoff are dropped for good. With a window of 60,000 ms
                // and now at 1,000,000, a fix at 940,000 is removed and one at 940,001 is kept.
                locationsToRemove.add(location);
            }
        }
        // An empty window leaves the list empty and the result null.
        for(Location location : locationsToRemove){
            Log.d(TAG, "Removing location which is: " + TimeUtility.formatMillisToHrsMinSecStringWithoutCalendar(System.currentTimeMillis() - location.getTime()) + " old");
            mRecordedLocationList.remove(location);
        }


        if(mBestLocationInTimeWindow != null){
            // The age is measured from the same currentTime used for pruning, so it is never
            // larger than mTimeWindow.
            long timeDifference = currentTime - mBestLocationInTimeWindow.getTime();

            // A timestamp ahead of the device clock gives a negative age, and the candidate is
            // returned uncorrected as the list's own object, not a copy.
            if(timeDifference < 0){
                return mBestLocationInTimeWindow;
            }
            // Integer division truncates to whole minutes before the float conversion. An age of
            // 150,000 ms gives 2, and 59,999 ms gives 0.
            float timeCoefficient = timeDifference/(1000*60) * 1.0f; //coefficient will rise by 1.0 every minute
            float correctedAccuracy;
            //If gps, also bias acuracy with speed recorded
            if(mBestLocationInTimeWindow.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) && mBestLocationInTimeWindow.hasSpeed()){
                // The age in whole seconds multiplied by speed estimates how far the device may
                // have moved since the fix. Example: accuracy 10, age 150,000 ms, speed 2 m/s
                // gives 10 * (1 + 0.4 + 150 * 2) = 3014.
                correctedAccuracy = mBestLocationInTimeWindow.getAccuracy() * (1+ 0.2f*timeCoefficient + timeDifference/1000*mBestLocationInTimeWindow.getSpeed());
            }else {
                // Example: a network fix with accuracy 20 and age 150,000 ms gives 20 * (1 + 2) =
                // 60. A GPS fix without speed also takes this path.
                correctedAccuracy = mBestLocationInTimeWindow.getAccuracy() * (1+timeCoefficient);
            }
            Log.d(TAG, "Time diff: " + timeDifference + " coeff: " + timeCoefficient + " startAcc: " + mBestLocationInTimeWindow.getAccuracy() +  " correctedAcc: " + correctedAccuracy);
            // A copy is corrected, so the Location held in mRecordedLocationList keeps its own
            // accuracy and a later call starts again from it.
            mBestLocationInTimeWindow = new Location(mBestLocationInTimeWindow);
            mBestLocationInTimeWindow.setAccuracy(correctedAccuracy);
        }
        return mBestLocationInTimeWindow;

    }

    /**
     * Get location tracking profile that corresponds with the specified speed.
     *
     * @param speed The speed.
     * @return Location tracking profile.
     */
    private LocationTrackingProfile getProfileBySpeed(float speed) {
        // Ranges are half-open and checked in order stationary, walking, car. The car profile has
        // only a lower bound, and a speed below every range gives NO_PROFILE_SELECTED.
        LocationTrackingProfile locationTrackingProfile = LocationTrackingProfile.NO_PROFILE_SELECTED;

        // A speed equal to the stationary range's upper bound fails this test and is checked
        // against the walking range next.
        if (speed >= LocationTrackingProfile.STATIONARY_PROFILE.getSpeedRangeLow()
                && speed < LocationTrackingProfile.STATIONARY_PROFILE.getSpeedRangeHigh()) {
            Log.d(TAG, "Speed in stationary range");
            locationTrackingProfile = LocationTrackingProfile.STATIONARY_PROFILE;
        } else if (speed >= LocationTrackingProfile.WALKING__PROFILE.getSpeedRangeLow()
                && speed < LocationTrackingProfile.WALKING__PROFILE.getSpeedRangeHigh()) {
            Log.d(TAG, "Speed in walking range");
            locationTrackingProfile = LocationTrackingProfile.WALKING__PROFILE;
        } else if (speed >= LocationTrackingProfile.CAR_PROFILE.getSpeedRangeLow()) {
            Log.d(TAG, "Speed in driving range");
            locationTrackingProfile = LocationTrackingProfile.CAR_PROFILE;
        } else {
            // None of above, default to no-location behavior
        }

        return locationTrackingProfile;
    }

    /**
     * Set the specified location tracking profile.  Subsequent calls to this method having the same
     * profile as the current profile is a no-op.
     *
     * @param profile The profile.
     */
    private void setProfile(LocationTrackingProfile profile) {
        Log.d(TAG, "Setting profile: " + profile + " current profile: " + mCurrentProfile);
        // When either provider is disabled, the requested profile is ignored and walking is
        // applied. Listeners are re-registered on every such call, since the same-profile check
        // below is skipped.
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Log.d(TAG, "GPS disabled! Overriding to walking profile");
            //If gps se set to be initialized, the profile will be overriden as soon as gps fix is aquired
            mCurrentProfile = LocationTrackingProfile.WALKING__PROFILE;
            mTimeWindow = LocationTrackingProfile.WALKING__PROFILE.getTimeWindow();
            setListenerIntervalsAndRange(LocationTrackingProfile.WALKING__PROFILE.getRefreshInterval(), LocationTrackingProfile.WALKING__PROFILE.getDistanceLimit());

        } else if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.d(TAG, "Network provider disabled! Overriding to walking profile");
            mCurrentProfile = LocationTrackingProfile.WALKING__PROFILE;
            mTimeWindow = LocationTrackingProfile.WALKING__PROFILE.getTimeWindow();
            setListenerIntervalsAndRange(LocationTrackingProfile.WALKING__PROFILE.getRefreshInterval(), LocationTrackingProfile.WALKING__PROFILE.getDistanceLimit());

        } else {
            // Only with both providers enabled does a repeat of the current profile skip
            // re-registration, which keeps interval timers from restarting on every fix.
            if (mCurrentProfile == profile) {
                Log.d(TAG, "Current and requested profile are the same");
            } else {
                // Only these four profiles are applied. NO_PROFILE_SELECTED, the event profile or
                // any other value leaves the profile, the window and the listeners untouched.
                if (profile == LocationTrackingProfile.STATIONARY_PROFILE) {
                    Log.d(TAG, "Setting stationary profile");
                    mCurrentProfile = LocationTrackingProfile.STATIONARY_PROFILE;
                    mTimeWindow = LocationTrackingProfile.STATIONARY_PROFILE.getTimeWindow();
                    setListenerIntervalsAndRange(LocationTrackingProfile.STATIONARY_PROFILE.getRefreshInterval(), LocationTrackingProfile.STATIONARY_PROFILE.getDistanceLimit());
                }
                if (profile == LocationTrackingProfile.WALKING__PROFILE) {
                    Log.d(TAG, "Setting walking profile");
                    mCurrentProfile = LocationTrackingProfile.WALKING__PROFILE;
                    mTimeWindow = LocationTrackingProfile.WALKING__PROFILE.getTimeWindow();
                    setListenerIntervalsAndRange(LocationTrackingProfile.WALKING__PROFILE.getRefreshInterval(), LocationTrackingProfile.WALKING__PROFILE.getDistanceLimit());
                }
                if (profile == LocationTrackingProfile.CAR_PROFILE) {
                    Log.d(TAG, "Setting driving profile");
                    mCurrentProfile = LocationTrackingProfile.CAR_PROFILE;
                    mTimeWindow = LocationTrackingProfile.CAR_PROFILE.getTimeWindow();
                    setListenerIntervalsAndRange(LocationTrackingProfile.CAR_PROFILE.getRefreshInterval(), LocationTrackingProfile.CAR_PROFILE.getDistanceLimit());
                }
                if (profile == LocationTrackingProfile.IN_CALL_PROFILE) {
                    Log.d(TAG, "Setting in call profile");
                    mCurrentProfile = LocationTrackingProfile.IN_CALL_PROFILE;
                    mTimeWindow = LocationTrackingProfile.IN_CALL_PROFILE.getTimeWindow();
                    setListenerIntervalsAndRange(LocationTrackingProfile.IN_CALL_PROFILE.getRefreshInterval(), LocationTrackingProfile.IN_CALL_PROFILE.getDistanceLimit());
                }
            }
        }

    }

    /**
     * The GPS branch below reads mCurrentProfile, so the caller must set the profile before
     * calling. Both setProfile and the REFRESH_UPDATE_ACTION branch do.
     */
    private void setListenerIntervalsAndRange(long intervalTime, long distanceLimit){
        // Both default listeners are removed first, so only the registrations made below remain
        // active, and GPS stays off for the stationary profile.
        mLocationManager.removeUpdates(mNetworkLocationListener);
        mLocationManager.removeUpdates(mGpsLocationListener);
        Log.d(TAG, "Setting interval: " + intervalTime + " distance: " + distanceLimit);
        if(mCurrentProfile != LocationTrackingProfile.STATIONARY_PROFILE){
            // GPS is asked for half the network rate. Example: a 30,000 ms refresh interval with
            // multiplier 2 gives 120,000 ms for GPS and 60,000 ms for network.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalTime * mFrequencyMultiplier * 2, distanceLimit, mGpsLocationListener);
            // Restarting the fix clock gives the status listener a full GPS_TIMEOUT_LIMIT before
            // it may shut GPS down again.
            mGpsLastFixTime = System.currentTimeMillis();
            mGpsRequested = true;
        } else {
            // With GPS not requested, the status listener never shuts GPS down and
            // DefaultLocationListener never turns it back on.
            mGpsRequested = false;
            mLocationManager.removeUpdates(mGpsLocationListener);
        }
        // Network updates are registered for every profile, including stationary.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalTime * mFrequencyMultiplier, distanceLimit, mNetworkLocationListener );
        //Set also network listener to passive mode, just to listen to location updates registered by other apps
        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mNetworkLocationListener);
    }

    /**
     * The log entry spans several lines: provider, coordinates, accuracy, speed and formatted
     * time, headed by the prefix in brackets. It is written to the same log file as the other
     * file-log entries.
     */
    public void printLocationToFileLogger(String prefix, Location location){
        String locationString =
                "[" + prefix + "] Location \n" +
                        "--- Provider: " + location.getProvider() + " \n" +
                        "--- Lat:  " + location.getLatitude() + " \n" +
                        "--- Lon: " + location.getLongitude() + " \n" +
                        "--- Accuracy: " + location.getAccuracy() + " \n" +
                        "--- HasSpeed: " + location.hasSpeed() + " Speed: " + location.getSpeed() + " \n" +
                        "--- Time: " + TimeUtility.formatMillisToHrsMinSecString(location.getTime());
        FileLogger.appendLog(locationString, "cabotEL.log");
    }

    /**
     * Method is used for adjusting accuracy for location received, after event.
     * It will treat accuracy for location received as worse the later it was received
     * @param location
     * @param eventTime
     * @return
     */
    public Location adjustAccuracyForEvent(Location location, long eventTime) {
        // A null location is returned unchanged.
        if(location != null){
            // A positive difference means the fix was taken after the request arrived.
            long timeDifference = location.getTime() - eventTime;
            if(timeDifference < 0){
                //Location was recorded before event, so it is safe to skip correction of accuracy
                return location;
            }
            // Computed in whole minutes, but it appears only in the log line below; the formulas
            // do not use it.
            float timeCoefficient = timeDifference/(1000*60) * 1.0f; //coefficient will rise by 1.0 every minute

            float correctedAccuracy;
            //If gps, also bias accuracy with speed recorded
            if(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) && location.hasSpeed()){
                // Example: a GPS fix with accuracy 8, taken 4,000 ms after the event at 1.5 m/s,
                // gives 8 * (1.1 + 4 * 1.5) = 56.8. A delay under one second contributes nothing,
                // because the seconds are truncated.
                correctedAccuracy = location.getAccuracy() * (1.1f + timeDifference/1000*location.getSpeed());
            }else {
                // Any fix taken after the event that is not a GPS fix with speed gets a flat 10%
                // increase, for example 30 to 33.
                correctedAccuracy = location.getAccuracy() * 1.1f;
            }
            Log.d(TAG, "Adjusting for event! Time diff: " + timeDifference + " coeff: " + timeCoefficient + " startAcc: " + location.getAccuracy() +  " correctedAcc: " + correctedAccuracy);
            // The argument itself is changed and returned, not a copy.
            location.setAccuracy(correctedAccuracy);

        }
        return location;
    }

    /**
     * Method used to resolve unfullfiled requests. It requires location to send it with responses
     * @param location
     */
    private void resolveUnfullfiledRequest(Location location){
        // An empty set sends nothing.
        if(!mUnfulfilledRequests.isEmpty()){
                // The loop runs over a copy because removing from mUnfulfilledRequests while
                // iterating over it would throw ConcurrentModificationException.
                Set<Request> tmpRequestSet = new HashSet<Request>(mUnfulfilledRequests);
                for(Request iteratedRequest : tmpRequestSet){
                    GetLocationResponse tmpGetLocationResponse = new GetLocationResponse(iteratedRequest.getRequestId(), location);
                    mCommunicator.sendResponse(tmpGetLocationResponse);
                    mUnfulfilledRequests.remove(iteratedRequest);
                }

        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // commands.
        return null;
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handleStartCommand(intent, startId);

        // START_STICKY has the system recreate the service after it is killed, delivering a null
        // intent to handleStartCommand.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stop tracking and listening, so nothing keeps the destroyed service and the GPS alive.
        // A pending request's timer still answers it and removes the immediate listeners.
        mLocationManager.removeUpdates(mNetworkLocationListener);
        mLocationManager.removeUpdates(mGpsLocationListener);
        mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        mCommunicator.stopReceiver();
        super.onDestroy();
    }


    /**
     * Handles every tracking fix from GPS, network and passive updates. GPS fixes change the
     * profile by speed; fixes from every provider change it by distance, may re-enable GPS, and
     * are recorded.
     */
    private class DefaultLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location location) {
            printLocationToFileLogger("OnLocationChanged: ", location);
            Log.d(TAG, "Location received!");
            Log.d(TAG, "Provider: " + location.getProvider());
            Log.d(TAG, "Accuracy: " + location.getAccuracy());
            Log.d(TAG, "Speed: " + location.getSpeed());
            Log.d(TAG, "Time: " + TimeUtility.formatMillisToHrsMinSecString(location.getTime()));
            // Only fixes whose provider is GPS drive the speed-based profile logic, because
            // network fixes may not carry a reliable speed.
            if(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)){

                //Remember time of the latest gps fix
                mGpsLastFixTime = System.currentTimeMillis();

                float currentSpeed = location.getSpeed();
                LocationTrackingProfile locationTrackingProfile = getProfileBySpeed(currentSpeed);
                // A higher-priority profile is applied at once. The target and counter are left as
                // they were, so a pending downgrade count continues afterwards.
                if (locationTrackingProfile.getPriority() > mCurrentProfile.getPriority()) {
                    Log.d(TAG, "Profile++");
                    setProfile(locationTrackingProfile);
                } else {
                    //Handle limiter, preventing too fast degradation of profile
                    if (mTargetProfile == null) {
                        // The first suggestion becomes the target with the counter at 0, so
                        // DOWNGRADE_LIMIT more matching fixes are needed.
                        mTargetProfile = locationTrackingProfile;
                        mProfileRequestCounter = 0;
                    } else {
                        // A suggestion equal to the current profile also counts. When its count
                        // completes, setProfile treats it as a no-op.
                        if (mTargetProfile == locationTrackingProfile) {
                            mProfileRequestCounter++;
                            Log.d(TAG, "Profile request counter: " + mProfileRequestCounter);
                        } else {
                            Log.d(TAG, "Different profile requested, resetting counters");
                            // A mismatch clears the target, so the differing suggestion only
                            // becomes the new target on the following fix.
                            mTargetProfile = null;
                            mProfileRequestCounter = 0;
                        }
                        // Example: a walking-profile device gets GPS fixes suggesting stationary.
                        // The first sets the target, the next ten raise the counter to 10, and the
                        // eleventh fix applies stationary.
                        if (mProfileRequestCounter == DOWNGRADE_LIMIT) {
                            Log.d(TAG, "Profile-- after 10 requests");
                            setProfile(locationTrackingProfile);
                            mTargetProfile = null;
                        }
                    }
                }
            }

            // The very first fix only becomes the reference point; the distance checks start with
            // the second.
            if(previousLocation == null){
                previousLocation = location;
            }else {
                float distance = location.distanceTo(previousLocation);
                Log.d(TAG, "Distance from previous location: " + distance);

                //If gsp is disabled, and it is otherwise needed (it is needed when it is not stationary profile, and it has not been switched off in the first place)
                if (mGpsNoSignalShutdownTime != 0) {
                    Log.d(TAG, "Time from GPS shutdown: " + TimeUtility.formatMillisToHrsMinSecStringWithoutCalendar(System.currentTimeMillis() - mGpsNoSignalShutdownTime));
                }

                // GPS comes back when the device moved more than 50 m or ten minutes (600,000 ms)
                // passed since the shutdown, but only after a no-signal shutdown while GPS is
                // still wanted. mGpsNoSignalShutdownTime is 0 before any shutdown, which makes the
                // time test pass, but mGpsNoSignalDetected is still false then.
                if ((distance > 50 || (System.currentTimeMillis() - mGpsNoSignalShutdownTime > 600 * 1000)) && mGpsRequested && mGpsNoSignalDetected) {
                    FileLogger.appendLog("Reactivating GPS, distance from previous location: " + distance, "cabotEL.log");
                    FileLogger.appendLog("Time from GPS shutdown: " + TimeUtility.formatMillisToHrsMinSecStringWithoutCalendar(System.currentTimeMillis() - mGpsNoSignalShutdownTime), "cabotEL.log");

                    mGpsNoSignalDetected = false;
                    Log.d(TAG, "Turning GPS back on to try to get a fix");
                    // This registration uses the profile's refresh interval directly, without the
                    // multiplier or the doubling applied in setListenerIntervalsAndRange.
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mCurrentProfile.getRefreshInterval(), mCurrentProfile.getDistanceLimit(), mGpsLocationListener);
                    // Restarting the fix clock gives the status listener another GPS_TIMEOUT_LIMIT
                    // before it may shut GPS down again.
                    mGpsLastFixTime = System.currentTimeMillis();
                }

                if (distance < 50 && mCurrentProfile != LocationTrackingProfile.STATIONARY_PROFILE) {
                    mStationaryCounter++;
                    Log.d(TAG, "Stationary counter: " + mStationaryCounter);
                    if (mStationaryCounter == STATIONARY_DETECETION_LIMIT) {
                        // Eight near fixes step the profile down one priority level, for example
                        // from car toward walking, and the count starts again.
                        setProfile(LocationTrackingProfile.getProfileByPriority(mCurrentProfile.getPriority() - 1));
                        mStationaryCounter = 0;
                    }
                }

                // Only a jump of more than 50 m while stationary switches to walking. A distance
                // of exactly 50 m triggers neither this nor the stationary counter.
                if (distance > 50 && mCurrentProfile == LocationTrackingProfile.STATIONARY_PROFILE) {
                    setProfile(LocationTrackingProfile.WALKING__PROFILE);
                    Log.d(TAG, "Distance more than 50 meters, switching to walking profile");
                    FileLogger.appendLog("Distance more than 50 meters, switching to walking profile", "cabotEL.log");
                }
                // The reference moves with every fix, so distances are between consecutive fixes,
                // not from where the device first stopped.
                previousLocation = location;
            }

            mRecordedLocationList.add(location);
            // Called here only to prune entries older than the window. The returned location is
            // discarded.
            getBestLocationInTimeWindow();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "Provider: " + provider + " status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "Provider enabled " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "Provider enabled " + provider);
        }
    }

    /**
     * Captures the first GPS and the first network fix for a pending request; the request's timer
     * reads them when it fires.
     */
    private class ImmediateEventLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "---Received: " + location.getProvider());
            // The received flag blocks a second fix of the same provider that is delivered before
            // the removal takes effect.
            if(location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER) && !mIsImmediateGpsLocationReceived){
                Log.d(TAG, "GPS Location received");
                mImmediateGpsLocation = location;
                // The GPS registration is dropped after its first fix. Network updates continue
                // until their own first fix or until the timer fires.
                mLocationManager.removeUpdates(mImmediateGpsLocationListener);
                mIsImmediateGpsLocationReceived = true;
            }
            if(location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) && !mIsImmediateNetworkLocationReceived){
                Log.d(TAG, "Network location received");
                mImmediateNetworkLocation = location;
                mLocationManager.removeUpdates(mImmediateNetworkLocationListener);
                mIsImmediateNetworkLocationReceived = true;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Records a single fix and then unregisters itself, using this instead of a stored field.
     */
    private class RemoveOnUpdateListener implements LocationListener{
        @Override
        public void onLocationChanged(Location location) {
            // The fix goes into the same list the window search uses, so it can be chosen as the
            // best location.
            mRecordedLocationList.add(location);
            Log.d(TAG, "Received updates, removing listener!");
            mLocationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
