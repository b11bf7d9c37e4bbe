/*
 * Keeps a single ongoing status-bar notification that shows headset battery level and remaining
 * talk time, driven by intents from HeadsetBatteryLevelReceiver. A battery intent posts or
 * replaces the notification under HEADSET_LEVEL_ID, and a disconnect intent cancels it. A user
 * agent intent rebuilds mUri from the encoded product name, USB PID and firmware ID, and later
 * notifications open that address when tapped. onCreate fills mUri and the notification manager,
 * which every command relies on. The service cannot be bound and asks not to be restarted after
 * each command.
 */
package com.jalbebex.findmyheadset.headsetservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.events.BatteryEvent;
import com.jalbebex.findmyheadset.utilities.general.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * This class owns the Bluetooth battery level notifications in the status bar.
 */
public class HeadsetService extends Service {
    public static final String CONNECTED_INTENT_NAME = "com.jalbebex.headsetservice.connected";
    public static final String DISCONNECTED_INTENT_NAME = "com.jalbebex.headsetservice.disconnected";
    public static final String BATTERY_INTENT_NAME = "com.jalbebex.headsetservice.battery";
    public static final String USER_AGENT_INTENT_NAME = "com.jalbebex.headsetservice.user_agent";

    private static final String TAG = "HeadsetService";
    private static final boolean DEBUG = false;
    private static final boolean OVERRIDE_VALUES_FOR_DEBUGGING = false;
    /**
     * A fixed ID makes each battery update replace the same notification and lets a disconnect
     * cancel it.
     */
    private static final int HEADSET_LEVEL_ID = 1;                           // notification ID
    /**
     * Used when a battery intent carries no NUM_CHARGE_LEVELS extra.
     */
    private static final int DEFAULT_NUM_CHARGE_LEVELS = 5;                  // default number of power levels
    /**
     * The icon index is computed from the length of this array but also used for
     * STATUS_BAR_CHARGING_ICONS, so both arrays must keep the same length.
     */
    private static final int[] STATUS_BAR_BATTERY_ICONS = new int[]
    {R.drawable.ic_not_battery_0,
            R.drawable.ic_not_battery_1,
            R.drawable.ic_not_battery_2,
            R.drawable.ic_not_battery_3,
            R.drawable.ic_not_battery_4};
    private static final int[] STATUS_BAR_CHARGING_ICONS = new int[]
    {R.drawable.ic_not_battery_charge_0,
            R.drawable.ic_not_battery_charge_1,
            R.drawable.ic_not_battery_charge_2,
            R.drawable.ic_not_battery_charge_3,
            R.drawable.ic_not_battery_charge_4};
    private static final int MINUTES_PER_HOUR = 60;                          // 1 hour
    /**
     * Added to the current time to form the notification's timestamp.
     */
    private static final long TIME_BEFORE_NOTIFY = 1000L;                   // 1 second

    private NotificationManager mNotificationManager;
    /**
     * Holds the plain manufacturer address from onCreate until a user agent intent replaces it. A
     * notification posted before that intent arrives opens the plain address.
     */
    private Uri mUri = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds and posts the notification: picks a normal or charging icon for the level, formats
     * the talk time as hours and minutes, and sets a tap intent that opens mUri.
     */
    private void notifyUser(int chargeLevel, int numChargeLevels, boolean isCharging, int talkTimeMinutesRemaining) {
        Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
        // select the battery icon resource corresponding to the current battery level
        int topLevelIndex = BatteryEvent.getBatteryLevelIconIndex(chargeLevel, STATUS_BAR_BATTERY_ICONS.length, numChargeLevels);
        int batteryIcon = isCharging ? STATUS_BAR_CHARGING_ICONS[topLevelIndex] : STATUS_BAR_BATTERY_ICONS[topLevelIndex];
        int resourceTemplateID;
        int hours;
        int remainingMinutes;

        // A negative talk time means "less than" its magnitude: the "<" template is chosen and the
        // sign is flipped. For example -90 becomes 1 hour 30 minutes shown with "<", and 125
        // becomes 2 hours 5 minutes exactly.
        if (talkTimeMinutesRemaining < 0) {
            resourceTemplateID = R.string.headset_battery_level_lt; // case where the number of minutes is prepended with a "<"
            talkTimeMinutesRemaining = -talkTimeMinutesRemaining;
        } else {
            resourceTemplateID = R.string.headset_battery_level;    // case where you want the exact amount of minutes left
        }
        hours = talkTimeMinutesRemaining / MINUTES_PER_HOUR;
        remainingMinutes = talkTimeMinutesRemaining % MINUTES_PER_HOUR;
        // The template receives three arguments in order: the battery percentage, then the hours,
        // then the minutes.
        CharSequence batteryLevelString = MessageFormat.format(getString(resourceTemplateID),
                BatteryEvent.getBatteryPercentage(chargeLevel, numChargeLevels),
                hours, remainingMinutes);
        String manufacturerDisplayUrl = getString(R.string.manufacturer_display_url);
        CharSequence manufacturerBlurb = MessageFormat.format(getString(R.string.manufacturer_blurb), manufacturerDisplayUrl);
        Notification note = new Notification(batteryIcon, getString(R.string.notification_banner), System.currentTimeMillis() + TIME_BEFORE_NOTIFY);
        // Ongoing and no-clear flags stop the user from dismissing it, so only the cancel on
        // disconnect removes it.
        note.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        note.setLatestEventInfo(getApplicationContext(), batteryLevelString, manufacturerBlurb, contentIntent);
        mNotificationManager.notify(HEADSET_LEVEL_ID, note);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any command is handled, so notifyUser always has an address for its tap
        // intent.
        mUri = Uri.parse(getString(R.string.manufacturer_url_no_params));
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A disabled setting ignores every intent, including a disconnect, so a notification
        // already posted is not cancelled here.
        if (!Settings.isBatteryMeterEnabled(this)) {
            Log.w(TAG, "Battery Meter feature is disabled, exiting...");
            return Service.START_NOT_STICKY;
        }
        int chargeLevel;
        int numChargeLevels;
        int talkTimeMinutesRemaining;
        String action = intent.getAction();

        // A disconnect removes the battery notification; a connect only logs the device name.
        if (DISCONNECTED_INTENT_NAME.equals(action)) {
            Log.i(TAG, "ACL Disconnected");
            Log.i(TAG, "DEV: " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getName());
            mNotificationManager.cancel(HEADSET_LEVEL_ID);
        } else if (CONNECTED_INTENT_NAME.equals(action)) {
            Log.i(TAG, "ACL Connected");
            Log.i(TAG, "DEV: " + ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getName());
        } else if (BATTERY_INTENT_NAME.equals(action)) {
            // The -1 default marks a missing charge level and skips the notification. A missing
            // talk time also defaults to -1, which the negative branch of notifyUser shows as less
            // than 0 hours 1 minute.
            chargeLevel = intent.getIntExtra("CHARGE_LEVEL", -1);
            numChargeLevels = intent.getIntExtra("NUM_CHARGE_LEVELS", DEFAULT_NUM_CHARGE_LEVELS);
            talkTimeMinutesRemaining = intent.getIntExtra("TALK_TIME_MINUTES_REMAINING_EXTRA", -1);
            boolean isCharging = intent.getIntExtra("HEADSET_IS_CHARGING_EXTRA", 0) != 0;
            if (chargeLevel != -1) {
                notifyUser(chargeLevel, numChargeLevels, isCharging, talkTimeMinutesRemaining);
            }
        } else if (USER_AGENT_INTENT_NAME.equals(action)) {
            String manufacturer = intent.getStringExtra("MANUFACTURER");
            String productName = intent.getStringExtra("PRODUCT_NAME");
            String firmwareId = intent.getStringExtra("FIRMWARE_ID");
            String usbPid = intent.getStringExtra("USB_PID");
            String serialNumber = intent.getStringExtra("SERIAL_NUMBER");
            // The template receives three arguments in order: product name, USB PID, firmware ID.
            // Each is URL-encoded so that spaces or symbols cannot break the address.
            String manufacturerUrl = getString(R.string.manufacturer_url_with_params);
            manufacturerUrl = MessageFormat.format(manufacturerUrl, encodeUri(productName), encodeUri(usbPid), encodeUri(firmwareId));
            mUri = Uri.parse(manufacturerUrl);
        } else {
            Log.w(TAG, "Unknown action: " + action);
        }
        // Not sticky: if the system kills the service, it is not restarted until the next intent
        // arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * If encoding fails, the error is logged and an empty string is returned, so the address is
     * still built with an empty field.
     */
    private static String encodeUri(String uri) {
        try {
            return URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
        }
        return "";
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }
}
