/*
 * Checks the battery notification. Vendor +XEVENT broadcasts are sent through EventDiaryTest.Host
 * and become notification 1, whose icon, title, ongoing flag and link intent are read back, and an
 * ACL disconnect must then cancel it. setUp pairs and connects a headset on a TestPhone before the
 * Host is built, so every broadcast refers to a connected device. The second test switches the
 * meter off in Settings first and expects no HeadsetService to be started at all.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jalbebex.findmyheadset.utilities.general.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

/**
 * The battery meter: the headset's +XEVENT broadcasts reach HeadsetService through
 * HeadsetBatteryLevelReceiver (see {@link EventDiaryTest.Host}).
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryMeterTest {
    private BluetoothDevice mHeadset;
    private EventDiaryTest.Host mHost;
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() {
        TestPhone phone = new TestPhone();
        mHeadset = phone.pair("Voyager Legend@" + EventDiaryTest.ADDRESS);
        phone.connect(mHeadset);
        mHost = new EventDiaryTest.Host();
        mNotificationManager = (NotificationManager) mHost.mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Turns the notification's icon resource id back into its entry name, so the assertions
     * compare stable names rather than generated ids.
     */
    private String icon(Notification notification) {
        return mHost.mApp.getResources().getResourceEntryName(notification.icon);
    }

    @Test
    public void batteryEventShowsLevelAndTalkTimeUntilTheHeadsetDisconnects() {
        // Args after the BATTERY tag: level 3 is expected to read 75%, and 135 minutes to read 2 h
        // 15 min (135 = 2 × 60 + 15); the final 0 keeps the plain, non-charge icon.
        mHost.broadcast(EventDiaryTest.Host.xEvent(mHeadset, "BATTERY", "3", "5", "135", "0"));
        Notification notification = shadowOf(mNotificationManager).getNotification(1);
        ShadowNotification shadow = shadowOf(notification);
        assertEquals("ic_not_battery_3", icon(notification));
        assertEquals("Headset battery 75%, talk time 2 h 15 min", shadow.getContentTitle());
        assertTrue(shadow.isOngoing());
        assertEquals("http://www.example.com/headsets", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // A talk time below zero reads "less than"; the headset's identity sets the link.
        mHost.broadcast(EventDiaryTest.Host.xEvent(mHeadset, "USER-AGENT", "Plantronics", "Voyager Legend", "0113", "96", "1234"));
        // Level 1 reads 25%, and the last arg 1 picks the charge variant of the icon for the same
        // level.
        mHost.broadcast(EventDiaryTest.Host.xEvent(mHeadset, "BATTERY", "1", "5", "-45", "1"));
        notification = shadowOf(mNotificationManager).getNotification(1);
        assertEquals("ic_not_battery_charge_1", icon(notification));
        assertEquals("Headset battery 25%, talk time < 0 h 45 min", shadowOf(notification).getContentTitle());
        assertEquals("http://www.example.com/headsets?product=Voyager+Legend&pid=0113&fw=96",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // The count of all shown notifications is checked, so the disconnect must remove the meter
        // entirely rather than leave any notification behind.
        mHost.broadcast(EventDiaryTest.Host.headsetIntent(BluetoothDevice.ACTION_ACL_DISCONNECTED, mHeadset));
        assertEquals(0, shadowOf(mNotificationManager).size());
    }

    @Test
    public void aBatteryMeterSwitchedOffShowsNothing() {
        Settings.setBatteryMeterEnabled(mHost.mApp, false);
        mHost.broadcast(EventDiaryTest.Host.xEvent(mHeadset, "BATTERY", "3", "5", "135", "0"));
        // A null controller means Host.runServices never started HeadsetService, so the
        // switched-off setting stops the event before any service is started.
        assertNull(mHost.mHeadsetService);
        assertEquals(0, shadowOf(mNotificationManager).size());
    }
}
