/*
 * Defines integer codes for diary events (calls with or without a headset, Wi-Fi, charger, headset
 * connection, power on and shut down) and turns a code into text in three ways.
 * getGenericEventTitle gives a localized title for every code from 1 to 12. getEventTypeAsString
 * gives the constant's own name as fixed text. getEventTitleForMapBubble gives a shorter localized
 * label for four headset-related codes. isSupported accepts exactly those four codes, so a code
 * that passes it always has its own map bubble label.
 */
package com.jalbebex.findmyheadset.diary.enums;

import android.content.Context;

import com.jalbebex.findmyheadset.R;

public class DiaryEventType {

    /**
     * -1 lies outside the 1..12 range of real events; only getEventTypeAsString names it, and the
     * other two methods send it to their fallback "no event" label.
     */
    public static final int IRREGULAR = -1;

    public static final int INCOMING_CALL_USING_HEADSET = 1;
    public static final int INCOMING_CALL_NOT_USING_HEADSET = 2;
    public static final int OUTGOING_CALL_USING_HEADSET = 3;
    public static final int OUTGOING_CALL_NOT_USING_HEADSET = 4;

    public static final int WIFI_CONNECTED = 5;
    public static final int WIFI_DISCONNECTED = 6;

    public static final int CHARGER_CONNECTED = 7;
    public static final int CHARGER_DISCONNECTED = 8;

    public static final int HEADSET_CONNECTED = 9;
    public static final int HEADSET_DISCONNECTED = 10;

    public static final int PHONE_POWER_ON = 11;
    public static final int PHONE_SHUT_DOWN = 12;

    /**
     * Returns true for exactly four codes (1, 3, 9 and 10); every other value returns false,
     * including the calls without a headset, Wi-Fi, charger, power events and IRREGULAR.
     */
    public static boolean isSupported (int eventType) {
        return (eventType == INCOMING_CALL_USING_HEADSET ||
                eventType == OUTGOING_CALL_USING_HEADSET ||
                eventType == HEADSET_CONNECTED ||
                eventType == HEADSET_DISCONNECTED);
    }

    /**
     * Each code from 1 to 12 maps to its own string resource, so 7 yields the ChargerConnected
     * title; any other value, such as IRREGULAR, 0 or 13, falls to the NoEvent resource.
     */
    public static String getGenericEventTitle (Context context, int eventType) {

        String title;

        switch (eventType) {
            case INCOMING_CALL_USING_HEADSET:
                title = context.getString(R.string.diaryEventTitle_IncomingCallUsingHeadset); break;
            case INCOMING_CALL_NOT_USING_HEADSET:
                title = context.getString(R.string.diaryEventTitle_IncomingCallNotUsingHeadset); break;
            case OUTGOING_CALL_USING_HEADSET:
                title = context.getString(R.string.diaryEventTitle_OutgoingCallUsingHeadset); break;
            case OUTGOING_CALL_NOT_USING_HEADSET:
                title = context.getString(R.string.diaryEventTitle_OutgoingCallNotUsingHeadset); break;
            case WIFI_CONNECTED:
                title = context.getString(R.string.diaryEventTitle_WifiConnected); break;
            case WIFI_DISCONNECTED:
                title = context.getString(R.string.diaryEventTitle_WifiDisconnected); break;
            case CHARGER_CONNECTED:
                title = context.getString(R.string.diaryEventTitle_ChargerConnected); break;
            case CHARGER_DISCONNECTED:
                title = context.getString(R.string.diaryEventTitle_ChargerDisconnected); break;
            case HEADSET_CONNECTED:
                title = context.getString(R.string.diaryEventTitle_HeadsetConnected); break;
            case HEADSET_DISCONNECTED:
                title = context.getString(R.string.diaryEventTitle_HeadsetDisconnected); break;
            case PHONE_POWER_ON:
                title = context.getString(R.string.diaryEventTitle_DevicePoweredOn); break;
            case PHONE_SHUT_DOWN:
                title = context.getString(R.string.diaryEventTitle_DeviceShutDown); break;
            default:
                title = context.getString(R.string.diaryEventTitle_NoEvent); break;
        }

        return title;
    }

    /**
     * Unlike the localized titles, IRREGULAR gets its own name here; values outside the known set,
     * such as 0 or 13, return the fixed English text "No event" rather than a resource.
     */
    public static String getEventTypeAsString (int eventType) {

        String title;

        switch (eventType) {
            case INCOMING_CALL_USING_HEADSET:
                title = "INCOMING_CALL_USING_HEADSET"; break;
            case INCOMING_CALL_NOT_USING_HEADSET:
                title = "INCOMING_CALL_NOT_USING_HEADSET"; break;
            case OUTGOING_CALL_USING_HEADSET:
                title = "OUTGOING_CALL_USING_HEADSET"; break;
            case OUTGOING_CALL_NOT_USING_HEADSET:
                title = "OUTGOING_CALL_NOT_USING_HEADSET"; break;
            case WIFI_CONNECTED:
                title = "WIFI_CONNECTED"; break;
            case WIFI_DISCONNECTED:
                title = "WIFI_DISCONNECTED"; break;
            case CHARGER_CONNECTED:
                title = "CHARGER_CONNECTED"; break;
            case CHARGER_DISCONNECTED:
                title = "CHARGER_DISCONNECTED"; break;
            case HEADSET_CONNECTED:
                title = "HEADSET_CONNECTED"; break;
            case HEADSET_DISCONNECTED:
                title = "HEADSET_DISCONNECTED"; break;
            case PHONE_POWER_ON:
                title = "PHONE_POWER_ON"; break;
            case PHONE_SHUT_DOWN:
                title = "PHONE_SHUT_DOWN"; break;
            case IRREGULAR:
                title = "IRREGULAR"; break;
            default:
                title = "No event"; break;
        }

        return title;
    }

    /**
     * Incoming and outgoing headset calls share the CallEnded label, so a bubble does not show
     * call direction; every code not listed here, including calls without a headset, gets the
     * NoEvent label.
     */
    public static String getEventTitleForMapBubble (Context context, int eventType) {

        String title;

        switch (eventType) {
            case INCOMING_CALL_USING_HEADSET:
                title = context.getString(R.string.screen_5_backtrack_CallEnded); break;
            case OUTGOING_CALL_USING_HEADSET:
                title = context.getString(R.string.screen_5_backtrack_CallEnded); break;
            case HEADSET_CONNECTED:
                title = context.getString(R.string.screen_5_backtrack_HeadsetConnected); break;
            case HEADSET_DISCONNECTED:
                title = context.getString(R.string.screen_5_backtrack_HeadsetDisconnected); break;
            default:
                title = context.getString(R.string.screen_5_backtrack_NoEvent); break;
        }

        return title;
    }

}
