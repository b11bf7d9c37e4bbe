package com.jalbebex.findmyheadset.diary;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.XEventCommunicatorHandler;
import com.jalbebex.findmyheadset.database.dao.DaoFactory;
import com.jalbebex.findmyheadset.database.dao.EventDiaryDao;
import com.jalbebex.findmyheadset.database.dao.beans.DiaryEventBean;
import com.jalbebex.findmyheadset.diary.calls.CallDiary;
import com.jalbebex.findmyheadset.diary.calls.beans.PhoneCallBean;
import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;
import com.jalbebex.findmyheadset.diary.enums.HeadsetWearingStatus;
import com.jalbebex.findmyheadset.location.LocationServiceCommunicatorHandler;
import com.jalbebex.findmyheadset.location.response.GetLocationResponse;
import com.jalbebex.findmyheadset.utilities.communicator.Communicator;
import com.jalbebex.findmyheadset.utilities.general.JalbebexDeviceResolver;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;
import com.jalbebex.findmyheadset.utilities.general.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Erases previously filled events from EventDiary
 * Listens for various system events:
 *  - Phone calls
 *  - Bluetooth connects and disconnects
 *  - xevents
 *  - Wi-fi connects
 *  Then logs all events in the EventDiary
 */
public class EventDiaryService extends IntentService {



    /**
     * Log tag, also used as the worker thread name by the no-argument constructor.
     */
    private static final String TAG = "EventDiaryService";

    private static final String ACTION_DELETE_ALL_DIARY_EVENTS = "com.jalbebex.findmyheadset.ACTION_DELETE_ALL_DIARY_EVENTS";

    private Communicator mCommunicator;
    private NativeBluetoothCommunicatorHandler mNativeBluetoothCommunicatorHandler;
    private XEventCommunicatorHandler mXEventCommunicatorHandler;
    private LocationServiceCommunicatorHandler mLocationServiceCommunicatorHandler;

    private EventDiaryDao mEventDiaryDao;

    /**
     * Static so queued beans outlive this service instance: an IntentService may be destroyed once
     * its queue drains, while location responses arrive later. Keyed by the location request id.
     */
    private static Map<Integer, DiaryEventBean> sBeansWithoutLocationMap;

    /**
     * Static so call state gathered from earlier PHONE_STATE and NEW_OUTGOING_CALL intents carries
     * over to later intents and service instances.
     */
    private static CallDiary sCallDiary;

    private PersistenceAdapter mPersistenceAdapter;

    public EventDiaryService(String name) {
        super(name);
    }

    public EventDiaryService() {
        this(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When the feature is off, every field stays null; onHandleIntent repeats this check, and
        // skips the intents of an instance created while it was off, before touching any of them.
        if(!Settings.isBacktrackEnabled(this)){
            // We just skip all the initializations if feature is disabled
            Log.w(TAG, "BackTrack feature is disabled, skipping the initialization...");
            return;
        }


        mPersistenceAdapter = new PersistenceAdapter(this);

        mEventDiaryDao = DaoFactory.getEventDiaryDao();

        if ( sBeansWithoutLocationMap == null ) {
            sBeansWithoutLocationMap = new HashMap<Integer, DiaryEventBean>();
        }

        if ( sCallDiary == null ) {
            sCallDiary = new CallDiary();
        }

        initializeCommunicatorHandlers();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        Log.i(TAG, "Service started. Entering onHandleIntent(), action: " + action);

        if(!Settings.isBacktrackEnabled(this) || mPersistenceAdapter == null){
            // We just skip all the initializations if feature is disabled
            Log.w(TAG, "Backtrack feature is disabled, exiting...");
            return;
        }

        // When no headset address is stored, both values are refreshed before this intent is
        // handled. Order matters: the receiver must run before the requests so replies can arrive;
        // stale values are cleared first; the device must be stored before the wearing request,
        // which takes it. Each wait blocks this worker thread until the matching handler notifies
        // or the thread is interrupted.
        if (!mPersistenceAdapter.isThereADeviceConnected()) {
            mCommunicator.startReceiver();

            mPersistenceAdapter.resetConnectedDeviceInfoInPersistence(this);
            mPersistenceAdapter.resetWearingStatusInPersistence(this);

            mPersistenceAdapter.waitForConnectedDeviceResponse(mNativeBluetoothCommunicatorHandler);
            // Null if the reply carried no device, because a null device is never stored; the
            // wearing request is then sent with null.
            BluetoothDevice connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
            mPersistenceAdapter.waitForWearingStatusResponse(mXEventCommunicatorHandler, connectedDevice);

            mCommunicator.stopReceiver();
        }

        // Checked only after the refresh above, so even an empty action can trigger the blocking
        // device query.
        if (action == null || action.trim().length() == 0) {
            Log.w(TAG, "Empty Action inside the Intent");
            return;
        }

        // Intents addressed to the Communicator are handed to it and write no diary event.
        if (Communicator.TO_COMMUNICATOR_ACTION.equals(action)) {
            Log.d(TAG, "Passing the event on to Communicator.");
            mCommunicator.handleIntent(intent);
            return;
        }

        if(ACTION_DELETE_ALL_DIARY_EVENTS.equals(action)){
            Log.d(TAG, "Clearing all diary events.");
            // Nothing is cleared when no headset is selected.
            if(!SelectedHeadset.isNull()){
                mEventDiaryDao.clearSpecifiedHeadsetDiaryEvents(this, SelectedHeadset.getOrRelaunch(this).getAddress());
            }
            return;
        }

        // Stays IRREGULAR only on the call path when the call beans are not ready; that value still
        // reaches insertDiaryEvent, where isSupported decides whether it is kept.
        int eventType = DiaryEventType.IRREGULAR;

        BluetoothDevice connectedDevice = null;
        int wearingStatus = HeadsetWearingStatus.UNKNOWN;

        boolean phoneCallEvent = false;

        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
            wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();
            eventType = DiaryEventType.PHONE_POWER_ON;

        } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action) ||
                "android.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
            wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();
            eventType = DiaryEventType.PHONE_SHUT_DOWN;

        } else if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
            // A missing extra reads as false, so it produces event 6 just like an explicit
            // disconnect; only true returns without an event.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected) {
                // wifi still not connected
                Log.d(TAG, "Wifi still not connected. No event to insert for " + action);
                return;
            } else {
                // wifi has been removed, log it in the DB as a wifi disabled event
                connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
                wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();
                eventType = DiaryEventType.WIFI_DISCONNECTED;
            }

        } else if (action.equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // A missing NetworkInfo is treated as not connected; only a connected state writes
            // event 5.
            if (netInfo == null || !netInfo.isConnected()) {
                // wifi still not connected
                Log.d(TAG, "Wifi still not connected. No event to insert for " + action);
                return;
            } else {
                // wifi has been added, log it in the DB as a wifi enabled event
                connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
                wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();
                eventType = DiaryEventType.WIFI_CONNECTED;
            }

        } else if ("android.intent.action.PHONE_STATE".equals(action) || "android.intent.action.NEW_OUTGOING_CALL".equals(action)) {
            // CallDiary collects the intents of one call; beans are written only once it reports
            // them ready.
            sCallDiary.onIntentReceived(this, intent);
            boolean beansReady = sCallDiary.arePhoneCallBeansReadyForInsertion();

            if (beansReady) {
                connectedDevice = mPersistenceAdapter.getConnectedDeviceFromPersistence();
                wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();
                phoneCallEvent = true;
            }

        } else {
            Log.w(TAG, "Received an Intent with unknown action: " + action);
            return;
        }

        // Call beans are written by CallDiary, one diary event per bean, using the device and
        // wearing status read here.
        if(phoneCallEvent){
            sCallDiary.insertPhoneCallBeansIntoDiary(this, connectedDevice, wearingStatus);
        } else { // Classic diary type insert
            insertDiaryEvent(eventType, connectedDevice, null, wearingStatus);
        }
    }

    public void insertPhoneCallBeanAsDiaryEvent(PhoneCallBean bean, BluetoothDevice connectedDevice, int wearingStatus){
        // The event type a call bean yields depends on whether a headset was connected.
        int eventType = bean.getEventType(connectedDevice != null);

        insertDiaryEvent(eventType, connectedDevice, bean.getPhoneNumber(), wearingStatus);
    }

    /**
     * Does not write to the database. It builds the bean, stamped with the event time rather than
     * the location time, and queues it under a location request id. onLocationResponse fills in
     * the location and inserts it. Beans rejected by isSupported are dropped without a location
     * request.
     */
    private void insertDiaryEvent(int eventType, BluetoothDevice connectedDevice, String phoneNumber, int wearingStatus){

        DiaryEventBean newEventLog = new DiaryEventBean();

        newEventLog.setEventType(eventType);
        newEventLog.setTime(System.currentTimeMillis());
        newEventLog.setHeadsetWearingStatus(wearingStatus);

        if(phoneNumber != null){
            newEventLog.setPhoneNumber(phoneNumber);
        }

        // If there's a device connected to the phone, save that device's
        // Address
        if (connectedDevice != null) {
            newEventLog.setHeadsetBluetoothMacAddress(connectedDevice.getAddress());
            newEventLog.setHeadsetName(JalbebexDeviceResolver.getFullName(connectedDevice));
        }

        if(newEventLog.isSupported()) {
            // Ask the location Service for the location
            int requestId = mLocationServiceCommunicatorHandler.getLocationRequest();

            // Put it in map to be able to retrieve it when location come
            sBeansWithoutLocationMap.put(requestId, newEventLog);
            Log.d(TAG, "Request ID:" + requestId + ", Thread: " + Thread.currentThread());
        } else {
            Log.w(TAG, "Insertion to DAO failed. Invalid: " + newEventLog + ", Thread: " + Thread.currentThread());
        }
    }



    private void initializeCommunicatorHandlers(){
        mNativeBluetoothCommunicatorHandler = new NativeBluetoothCommunicatorHandler() {
            @Override
            public void onDeviceConnectedEvent(BluetoothDevice device) {
                // The address is stored before the event is queued, so later intents see a
                // connected device.
                mPersistenceAdapter.putConnectedDeviceInfoIntoPersistence(device);

                int wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();

                insertDiaryEvent(DiaryEventType.HEADSET_CONNECTED, device, null, wearingStatus);
            }

            @Override
            public void onDeviceDisconnectedEvent(BluetoothDevice device) {
                // Clearing the address makes the next intent query the connected device again.
                mPersistenceAdapter.resetConnectedDeviceInfoInPersistence(EventDiaryService.this);

                int wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();

                insertDiaryEvent(DiaryEventType.HEADSET_DISCONNECTED, device, null, wearingStatus);
            }

            @Override
            public void onGetConnectedDeviceResponse(BluetoothDevice device, int responseId) {
                if (device != null) {
                    Log.d(TAG, "onGetConnectedDeviceResponse(), Device status: " + device.getAddress() + ", Thread: " + Thread.currentThread());
                }

                // A null device leaves the stored address unchanged. The notify must run in every
                // case, or waitForConnectedDeviceResponse never returns.
                mPersistenceAdapter.putConnectedDeviceInfoIntoPersistence(device);

                mPersistenceAdapter.notifyConnectedDeviceResponseReceived();
            }
        };

        mXEventCommunicatorHandler = new XEventCommunicatorHandler() {

            @Override
            public void onDoffEvent(BluetoothDevice device) {
                // Save this as a pref for the "on ear" status
                mPersistenceAdapter.putWearingStatusIntoPersistence(HeadsetWearingStatus.NOT_WEARING);

            }

            @Override
            public void onDonEvent(BluetoothDevice device) {
                // Save this as a pref for the "on ear" status
                mPersistenceAdapter.putWearingStatusIntoPersistence(HeadsetWearingStatus.WEARING);
            }

            @Override
            public void onGetWearingStateResponse(Boolean wearingState) {
                Log.d("XEventCommunicatorHandler", "Received wearing state response: " + wearingState + ", Thread: " + Thread.currentThread());

                // Map wearing State to WearingStatus (1 = on, 2 = off, 3 = unknown), save into persistence
                int wearingStatus = HeadsetWearingStatus.UNKNOWN;
                if (wearingState != null) {
                    wearingStatus = wearingState ? HeadsetWearingStatus.WEARING : HeadsetWearingStatus.NOT_WEARING;
                }

                // Save this as a pref for the "on ear" status
                mPersistenceAdapter.putWearingStatusIntoPersistence(wearingStatus);

                // Always notifies, even for an unknown state, so the waiting worker thread is
                // released.
                mPersistenceAdapter.notifyWearingStatusReceived();
            }

            @Override
            public void onChargingEvent(BluetoothDevice device, boolean isCharging) {
                int wearingStatus = mPersistenceAdapter.getWearingStatusFromPersistence();

                int eventType = isCharging ? DiaryEventType.CHARGER_CONNECTED : DiaryEventType.CHARGER_DISCONNECTED;

                insertDiaryEvent(eventType, device, null, wearingStatus);
            }
        };

        mLocationServiceCommunicatorHandler = new LocationServiceCommunicatorHandler() {
            @Override
            public void onLocationResponse(GetLocationResponse getLocationResponse) {
                final int responseId = getLocationResponse.getResponseId();
                Log.d(TAG, "Received location response ID: " + responseId + ", Thread: " + Thread.currentThread());

                // Responses whose id was never queued here, or was already answered, are only
                // logged.
                if(sBeansWithoutLocationMap.containsKey(responseId)){

                    Log.d(TAG, "Bean found!");

                    Location retrievedLocation = getLocationResponse.getLocation();

                    Log.d(TAG,"Speed: " + getLocationResponse.getLocation().getSpeed());
                    Log.d(TAG, "Accuracy: " + getLocationResponse.getLocation().getAccuracy());

                    DiaryEventBean bean = sBeansWithoutLocationMap.remove( responseId );
                    bean.setAccuracy( retrievedLocation.getAccuracy() );
                    bean.setLatitude(retrievedLocation.getLatitude());
                    bean.setLongitude( retrievedLocation.getLongitude() );
                    bean.setLocationTimestamp(retrievedLocation.getTime());
                    // The time zone is taken when the location arrives, not when the event
                    // happened.
                    bean.setTimeZoneId(TimeZone.getDefault().getID());

                    mEventDiaryDao.insertDiaryEvent(EventDiaryService.this, bean);
                } else {
                    Log.e(TAG, "No bean found" + responseId);
                }
            }
        };

        // Created after all three handlers so each can be registered here.
        mCommunicator = new Communicator(this);
        mCommunicator.addHandler(mNativeBluetoothCommunicatorHandler);
        mCommunicator.addHandler(mXEventCommunicatorHandler);
        mCommunicator.addHandler(mLocationServiceCommunicatorHandler);
    }

    /**
     * Queues a delete of the selected headset's diary events on the service's worker thread.
     */
    public static void startServiceToClearCurrentHeadsetDiaryEvents(Context context){
        Intent intent = new Intent(context, EventDiaryService.class);
        intent.setAction(ACTION_DELETE_ALL_DIARY_EVENTS);
        context.startService(intent);
    }

}
