/*
 * Runs LocationService under an EventDiaryTest.Host, with TestPhone's GpsStatusLocationManager
 * shadow installed. The host holds the location manager, broadcasts headset connection intents and
 * records the location intents it is sent. The service is driven by hand through a
 * ServiceController: created, given recorded intents through startCommand, and destroyed.
 * tracking() turns the shadow manager's legacy requests into one string of update intervals per
 * provider. The tests compare that string after each connection change, accuracy change or
 * destroy. Answers are awaited and read back as diary rows through the host, and tearDown has the
 * host leave.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.BacktrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;
import com.jalbebex.findmyheadset.location.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LocationService, run as the app starts it (see {@link EventDiaryTest.Host}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPhone.GpsStatusLocationManager.class)
public class LocationServiceTest {
    private TestPhone mPhone;
    private BluetoothDevice mHeadset;
    private EventDiaryTest.Host mHost;

    @Before
    public void setUp() {
        mPhone = new TestPhone();
        // One headset is paired but not connected; each test connects it when it needs to.
        mHeadset = mPhone.pair("Voyager Legend@" + EventDiaryTest.ADDRESS);
        mHost = new EventDiaryTest.Host();
    }

    @After
    public void tearDown() {
        mHost.leave();
    }

    /** The update intervals of the listeners on GPS and network. */
    private String tracking() {
        // The result reads like "gps [] network [600000]". An empty list means no listener on that
        // provider, and several values mean several requests.
        String tracking = "";
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            List<Long> intervals = new ArrayList<Long>();
            for (ShadowLocationManager.RoboLocationRequest request : shadowOf(mHost.mLocationManager).getLegacyLocationRequests(provider)) {
                intervals.add(request.getIntervalMillis());
            }
            tracking += provider + " " + intervals + " ";
        }
        return tracking.trim();
    }

    private void connection(String action) {
        mHost.broadcast(EventDiaryTest.Host.headsetIntent(action, mHeadset));
    }

    @Test
    public void tracksWhileAHeadsetIsConnectedAtTheChosenAccuracyAndAnswersWithTheBestFix() throws Exception {
        shadowOf(mHost.mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Restarted by the system as a sticky service, with no headset connected.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        assertEquals("gps [] network []", tracking());

        // The phone's state changes first, then the ACL broadcast follows, so the service finds
        // the headset connected when it handles the broadcast.
        mPhone.connect(mHeadset);
        connection(BluetoothDevice.ACTION_ACL_CONNECTED);
        // Standing still: network only, every 10 min.
        assertEquals("gps [] network [600000]", tracking());
        // Three fixes at nearby, moving positions. After them the requested intervals change from
        // the standing-still rate to the car-speed rate.
        mHost.fix(LocationManager.NETWORK_PROVIDER, 45.8, 15.97, 40);
        mHost.fix(LocationManager.NETWORK_PROVIDER, 45.8001, 15.9701, 15);
        mHost.fix(LocationManager.GPS_PROVIDER, 45.8002, 15.9702, 60, 20);
        // A car's speed: network every 3 min, GPS at half that rate.
        assertEquals("gps [360000] network [180000]", tracking());

        // The accuracy is changed the way a user would: Settings row 1 opens a dialog whose
        // lower-accuracy layout is clicked. runServices then gathers the intents this sent.
        MainFragmentActivity activity = mHost.launch();
        activity.doFragmentTransaction(SettingsFragment.class);
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_7_6_location_quality_LowerAccuracyLayout).performClick();
        mHost.runServices();
        // Index 0 holds the diary's request for the connect, so the refresh sits at index 1.
        // Removing it leaves only diary requests for the replay loop below.
        Intent refresh = mHost.mLocationIntents.remove(1);
        assertEquals(LocationService.REFRESH_UPDATE_ACTION, refresh.getAction());
        service.withIntent(refresh).startCommand(0, 0);
        // Lower accuracy halves both rates.
        assertEquals("gps [720000] network [360000]", tracking());

        // The device is removed from the headset profile before the disconnect broadcast, so the
        // phone no longer lists it when the broadcast is handled.
        shadowOf(mPhone.headset).removeDevice(mHeadset);
        connection(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals("gps [] network []", tracking());
        // A new accuracy with no headset connected starts no tracking.
        service.withIntent(refresh).startCommand(0, 0);
        assertEquals("gps [] network []", tracking());

        // The diary's requests for the connect and the disconnect come in after the fixes, so
        // none comes in their window: the best fix recorded while tracking answers them.
        for (Intent request : mHost.mLocationIntents) {
            service.withIntent(request).startCommand(0, 0);
        }
        // Both rows carry the 15 m network fix, the best of the 40, 15 and 20 m fixes.
        mHost.awaitLocationAnswers();
        assertEquals(Arrays.asList("10 45.8001,15.9701 ±15.0 ", "9 45.8001,15.9701 ±15.0 "), mHost.rows());
    }

    @Test
    public void stopsTrackingAndListeningWhenTheSystemDestroysIt() {
        shadowOf(mHost.mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        mPhone.connect(mHeadset);
        connection(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals("gps [] network [600000]", tracking());

        // Destroying the service must drop its location listeners, its GPS status listener and its
        // broadcast receiver. The three checks that follow cover each of these.
        service.destroy();
        assertEquals("gps [] network []", tracking());
        assertEquals(0, shadowOf(mHost.mLocationManager).getGpsStatusListeners().size());
        // Its receiver is gone too: the next connection starts no tracking.
        connection(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals("gps [] network []", tracking());
    }

    @Test
    public void agesTheBestFixOnceHoweverManyUpdatesCome() throws Exception {
        shadowOf(mHost.mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        mPhone.connect(mHeadset);
        connection(BluetoothDevice.ACTION_ACL_CONNECTED);
        // A 15 m fix stamped 150000 ms ago goes straight to the manager, then a fresh 100 m fix is
        // added through the host.
        Location old = new Location(LocationManager.NETWORK_PROVIDER);
        old.setLatitude(45.8);
        old.setLongitude(15.97);
        old.setAccuracy(15);
        old.setTime(System.currentTimeMillis() - 150000);
        shadowOf(mHost.mLocationManager).simulateLocation(old);
        mHost.fix(LocationManager.NETWORK_PROVIDER, 45.8001, 15.9701, 100);

        // Only one request is answered. If the ageing were applied again on the later update, 45 m
        // would become 45 * 3 = 135 m and lose to the 100 m fix.
        service.withIntent(mHost.mLocationIntents.get(0)).startCommand(0, 0);
        mHost.awaitLocationAnswers();
        // The 15 m fix, 2.5 min old, counts 15 * (1 + 2) = 45 m and still beats a fresh 100 m one.
        assertEquals(Arrays.asList("9 45.8,15.97 ±45.0 "), mHost.rows());
    }

    @Test
    public void answersWithTheNoLocationMarkerWhenThereIsNoFix() throws Exception {
        // No provider is enabled here, and mRunLocationService lets the host run the service for
        // the connection. With no fix, the answer is the 0,0 marker with zero accuracy.
        mPhone.connect(mHeadset);
        mHost.mRunLocationService = true;
        connection(BluetoothDevice.ACTION_ACL_CONNECTED);
        mHost.awaitLocationAnswers();
        assertEquals(Arrays.asList("9 0.0,0.0 ±0.0 "), mHost.rows());

        // After that answer the back-track screen shows its no-location views.
        MainFragmentActivity activity = mHost.launch();
        activity.doFragmentTransaction(BacktrackFragment.class);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_5_backtrack_NoLocationRecordedUiElements).getVisibility());
    }
}
