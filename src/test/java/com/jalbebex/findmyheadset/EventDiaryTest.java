/*
 * Drives the event diary end to end without a real phone. Host sends broadcasts, idles the main
 * looper and then runs each service the app started, which is how diary rows, location requests
 * and notifications come about. Tests build connect and call sequences, then check the diary
 * actions handled, the LocationService intents queued and the stored rows read back through
 * DatabaseAdapter. LocationService runs only when a test enables it, and its answers arrive after
 * a real 15 s wait, so awaitLocationAnswers must follow the fixes. setUp resets static state in
 * EventDiaryService and LocationService so tests stay independent, and tearDown closes any
 * launched activity.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.BacktrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;
import com.jalbebex.findmyheadset.bluetooth.plugins.nativebluetooth.NativeBluetoothCommunicatorHandler;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.diary.EventDiaryService;
import com.jalbebex.findmyheadset.diary.PersistenceAdapter;
import com.jalbebex.findmyheadset.headsetservice.HeadsetService;
import com.jalbebex.findmyheadset.location.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The event diary, with the host's part done by hand: broadcasts are sent, and each service
 * runs the intents the app started it with (see {@link Host}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhone.GpsStatusLocationManager.class)
public class EventDiaryTest {
    /**
     * Address of the paired headset; it is also used by BatteryMeterTest and by rows(), so only
     * this headset's rows are listed.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Plays the phone: delivers broadcasts, and runs each service the app started, as the manifest
     * resolves its intent, in the order started. LocationService intents are kept in
     * mLocationIntents, and run at once only when mRunLocationService is set: its answer to a
     * request takes its 15 s timer on real time.
     */
    static class Host {
        /**
         * The one Application behind every broadcast, started-service queue and database call, so
         * all of them observe the same state.
         */
        final Application mApp = RuntimeEnvironment.getApplication();
        final LocationManager mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        /**
         * Action of every EventDiaryService intent handled, in order; tests count it to see which
         * broadcasts reached the diary.
         */
        final List<String> mDiaryActions = new ArrayList<String>();
        /**
         * Holds every LocationService intent whether or not it was run, so tests can count
         * location requests without running the service.
         */
        final List<Intent> mLocationIntents = new ArrayList<Intent>();
        boolean mRunLocationService;
        /**
         * Controllers are kept so later intents reach the same service instance through withIntent
         * rather than a second create.
         */
        ServiceController<LocationService> mLocationService;
        ServiceController<HeadsetService> mHeadsetService;
        ActivityController<MainFragmentActivity> mActivity;

        Host() {
            // Static: a test that stopped inside a request's window leaves it set.
            LocationService.mIsEventBeingProcessed = false;
        }

        /**
         * setup runs the activity through create, start and resume; idling the main looper
         * afterwards lets posted fragment work finish before the activity is used.
         */
        MainFragmentActivity launch() {
            mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            ShadowLooper.idleMainLooper();
            return mActivity.get();
        }

        /** Leaves the app, which puts BackTrack's static MapView back for the next activity. */
        void leave() {
            // Only a launched activity is torn down; tests that never call launch leave mActivity
            // null.
            if (mActivity != null) {
                mActivity.pause().stop().destroy();
            }
        }

        void broadcast(Intent intent) {
            // Receivers run on the main looper, so it is idled before draining the services they
            // started.
            mApp.sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
            runServices();
        }

        void runServices() {
            Intent intent;
            // Loops until the started-service queue is empty, so a service started while another
            // is being handled is picked up in the same pass.
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                // Resolves through the manifest rather than the intent's component, so implicit
                // intents land on the class the system would pick.
                String service = mApp.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                if (service.equals(EventDiaryService.class.getName())) {
                    mDiaryActions.add(intent.getAction());
                    // handleIntent runs the IntentService's work synchronously on a fresh instance
                    // each time, so the diary row exists when broadcast returns.
                    Robolectric.buildIntentService(EventDiaryService.class, intent).create().handleIntent();
                } else if (service.equals(LocationService.class.getName())) {
                    mLocationIntents.add(intent);
                    if (mRunLocationService) {
                        mLocationService = start(mLocationService, LocationService.class, intent);
                    }
                } else {
                    // Any other service fails the test here, so a service the app newly starts
                    // cannot go unnoticed.
                    assertEquals(HeadsetService.class.getName(), service);
                    mHeadsetService = start(mHeadsetService, HeadsetService.class, intent);
                }
            }
        }

        static <T extends Service> ServiceController<T> start(ServiceController<T> service, Class<T> cls, Intent intent) {
            // Creates the service on first use, otherwise reuses the controller with the new
            // intent; either way startCommand runs with flags 0 and startId 0, and the controller
            // is returned to be stored back.
            return (service == null ? Robolectric.buildService(cls, intent).create() : service.withIntent(intent)).startCommand(0, 0);
        }

        void fix(String provider, double latitude, double longitude, float accuracy) {
            fix(provider, latitude, longitude, accuracy, 0);
        }

        /**
         * Speed is set only when positive, so the four-argument overload leaves the fix without a
         * speed.
         */
        void fix(String provider, double latitude, double longitude, float accuracy, float speed) {
            Location location = new Location(provider);
            if (speed > 0) {
                location.setSpeed(speed);
            }
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(accuracy);
            // The fix is stamped with the current wall-clock time; the shadow LocationManager
            // hands it to registered listeners, whose callbacks run when the main looper is idled.
            location.setTime(System.currentTimeMillis());
            shadowOf(mLocationManager).simulateLocation(location);
            ShadowLooper.idleMainLooper();
        }

        /** Waits out LocationService's 15 s answer timer, then runs the answers it sent. */
        void awaitLocationAnswers() throws InterruptedException {
            // Polls the static flag every 20 ms for at most 30 s, twice the answer timer, so a
            // request that never ends cannot hang the test; runServices then delivers the answers
            // that were started.
            long end = System.nanoTime() + 30000000000L;
            while (LocationService.mIsEventBeingProcessed && System.nanoTime() < end) {
                Thread.sleep(20);
            }
            runServices();
        }

        static Intent headsetIntent(String action, BluetoothDevice device) {
            return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        }

        static Intent xEvent(BluetoothDevice device, String... args) {
            // The category gets .85 appended to the company-id prefix, and the command and the
            // given args are carried as extras, as a headset event broadcast would carry them.
            return headsetIntent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT, device)
                    .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".85")
                    .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                    .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, (Object[]) args);
        }

        /** The diary rows of the headset, newest first: "type lat,lon ±accuracy number". */
        List<String> rows() {
            List<String> rows = new ArrayList<String>();
            // The limit of 6 matches what BackTrack reads; each row becomes one string so a whole
            // list compares in a single assertion.
            Cursor cursor = DatabaseAdapter.getDiaryEventsForHeadset(mApp, ADDRESS, 6);
            while (cursor.moveToNext()) {
                rows.add(cursor.getInt(cursor.getColumnIndex("event_type")) + " "
                        + cursor.getDouble(cursor.getColumnIndex("latitude")) + ","
                        + cursor.getDouble(cursor.getColumnIndex("longitude")) + " ±"
                        + cursor.getFloat(cursor.getColumnIndex("accuracy")) + " "
                        + cursor.getString(cursor.getColumnIndex("phone_number")));
            }
            cursor.close();
            return rows;
        }
    }

    private TestPhone mPhone;
    private BluetoothDevice mHeadset;
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mPhone = new TestPhone();
        mHeadset = mPhone.pair("Voyager Legend@" + ADDRESS);
        mHost = new Host();
        // The call state is static in EventDiaryService.
        java.lang.reflect.Field callDiary = EventDiaryService.class.getDeclaredField("sCallDiary");
        callDiary.setAccessible(true);
        // Setting the static field to null drops any call a previous test left in progress;
        // setAccessible lets the reset reach it whatever its access.
        callDiary.set(null, null);
    }

    @After
    public void tearDown() {
        // Closes the launched activity so the next test builds a fresh one.
        mHost.leave();
    }

    private void phoneState(int state, String extraState) {
        // The TelephonyManager state is set before the broadcast so code that queries the state
        // agrees with the broadcast's extras.
        shadowOf((TelephonyManager) mHost.mApp.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "+15550100002");
        mHost.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+15550100002"));
    }

    private static void show(MainFragmentActivity activity, Class<?> fragment) {
        // Swaps fragments and idles so the new fragment's views can be found.
        activity.doFragmentTransaction(fragment);
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headsetConnectAndCallBecomeRowsWithTheLocationAndBackTrackListsThem() throws Exception {
        mPhone.connect(mHeadset);
        // LocationService actually runs in this test, so its answers can turn into diary rows.
        mHost.mRunLocationService = true;
        mHost.broadcast(Host.headsetIntent(BluetoothDevice.ACTION_ACL_CONNECTED, mHeadset));
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // So far only the connect has asked for a location; ringing and off-hook add none, and the
        // call adds its request when it goes idle.
        assertEquals(1, mHost.mLocationIntents.size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(2, mHost.mLocationIntents.size());
        // First fixes of the request: GPS wins over network; a fix after the event counts 1.1 times
        // as inaccurate.
        mHost.fix(LocationManager.NETWORK_PROVIDER, 45.1, 15.1, 40);
        mHost.fix(LocationManager.GPS_PROVIDER, 45.8, 15.97, 10);
        mHost.awaitLocationAnswers();

        // Both requests take the GPS fix with accuracy 10 × 1.1 = 11.0; the call row (type 1) is
        // newer and carries the caller's number, while the connect row (type 9) has an empty
        // number.
        assertEquals(Arrays.asList("1 45.8,15.97 ±11.0 +15550100002", "9 45.8,15.97 ±11.0 "), mHost.rows());
        // Registers BacktrackTest's contacts provider, so BackTrack can show the caller's contact
        // name instead of the number.
        Robolectric.setupContentProvider(BacktrackTest.Contacts.class, ContactsContract.AUTHORITY);
        MainFragmentActivity activity = mHost.launch();
        show(activity, BacktrackFragment.class);
        ListView list = (ListView) activity.findViewById(R.id.screen_5_backtrack_event_list);
        // A ListView creates its children only on layout, so it is measured and laid out at a
        // fixed 480 × 800 before the children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Incoming call with headset", ((TextView) list.getChildAt(0).findViewById(R.id.screen_5_event_name)).getText());
        assertEquals("Ann Smith", ((TextView) list.getChildAt(0).findViewById(R.id.screen_5_details)).getText());
        assertEquals("Headset connected", ((TextView) list.getChildAt(1).findViewById(R.id.screen_5_event_name)).getText());
    }

    @Test
    public void wifiBootShutdownChargingAndCallsWithoutHeadsetAreFilteredOut() {
        // A connected Wi-Fi network state for the network-change broadcast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        mHost.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        mHost.broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        mHost.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        mHost.broadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
        mHost.broadcast(Host.xEvent(mHeadset, "BATTERY", "3", "5", "120", "1"));
        mHost.broadcast(Host.xEvent(mHeadset, "BATTERY", "3", "5", "120", "0"));
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);

        // All eight broadcasts, the two phone states included, reach the diary service, yet none
        // starts a location request: boot, shutdown, Wi-Fi, charging changes and a call with no
        // headset connected are all filtered out.
        assertEquals(8, mHost.mDiaryActions.size());
        assertEquals(0, mHost.mLocationIntents.size());
    }

    @Test
    public void aCallIsNotedOnceWhenItEnds() {
        mPhone.connect(mHeadset);
        // Off-hook and idle start no call.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // The new-outgoing-call broadcast starts a call, and the off-hook that follows keeps it in
        // progress without asking for a location.
        mHost.broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(0, mHost.mLocationIntents.size());
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // The second idle finds no call left, so the count stays at one: the call was noted once.
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1, mHost.mLocationIntents.size());
    }

    @Test
    public void foundClearsTheHeadsetsRowsOnlyWhenTheSettingSaysSo() {
        mPhone.connect(mHeadset);
        for (String address : new String[] {ADDRESS, ADDRESS, "00:11:22:33:44:66"}) {
            // Two rows for the test headset and one for another address, all with the same time
            // and type.
            DatabaseAdapter.insertDiaryEvent(mHost.mApp, 1000L, 9, 45.8, 15.97, 10, 1000L, address, "Voyager Legend", 3, "UTC", "");
        }
        MainFragmentActivity activity = mHost.launch();
        show(activity, BacktrackFragment.class);
        // With the default setting Found must leave the rows; runServices runs whatever service
        // the tap started.
        click(activity.findViewById(R.id.screen_5_backtrack_FoundIt));
        mHost.runServices();
        assertEquals(2, mHost.rows().size());

        show(activity, SettingsFragment.class);
        // The third settings row opens the clear-history dialog, where the option to clear
        // whenever Found is tapped is chosen.
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_7_8_clear_history_WheneverITapFound));
        show(activity, BacktrackFragment.class);
        click(activity.findViewById(R.id.screen_5_backtrack_FoundIt));
        mHost.runServices();
        assertEquals(0, mHost.rows().size());
        // Only the selected headset's rows go; the other address keeps its one row.
        assertEquals(1, DatabaseAdapter.getDiaryEventsCountForMacAddress(mHost.mApp, "00:11:22:33:44:66"));
    }

    @Test
    public void anInterruptEndsTheWaitForAConnectedDeviceThatNeverComes() throws Exception {
        final PersistenceAdapter persistence = new PersistenceAdapter(mHost.mApp);
        // A plain handler answers the request to no one, as when no reply ever comes.
        Thread worker = new Thread() {
            @Override
            public void run() {
                persistence.waitForConnectedDeviceResponse(new NativeBluetoothCommunicatorHandler());
            }
        };
        worker.setDaemon(true);
        worker.start();
        // The interrupt may arrive before the wait has begun; either way the thread must end
        // within the 5 s join, and as a daemon it cannot keep the JVM alive if it does not.
        worker.interrupt();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
