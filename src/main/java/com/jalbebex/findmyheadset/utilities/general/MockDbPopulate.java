/*
 * Inserts six fixed diary events for one headset address at offsets before the current time,
 * forming a history from a connection ten days ago, through calls, to a disconnection minutes ago.
 * Every call repeats the same address, name, wearing status, current-time and time zone arguments,
 * varying only event time, type, coordinates and the final string.
 */
package com.jalbebex.findmyheadset.utilities.general;

import android.content.Context;

import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.diary.enums.DiaryEventType;
import com.jalbebex.findmyheadset.diary.enums.HeadsetWearingStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MockDbPopulate {
    public static void populateWithMockEvents(Context context) {
        // Offset 1000*60*60*24*10 = 864,000,000 ms, ten days; the product is computed in int but
        // stays below the int limit of about 2.147 billion before being subtracted from the long
        // time.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 60 * 24 * 10,
                DiaryEventType.HEADSET_CONNECTED,
                44.813418,
                20.407133,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "");

        // Offset 432,000,000 ms, five days, for an outgoing call.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 60 * 24 * 5,
                DiaryEventType.OUTGOING_CALL_USING_HEADSET,
                44.813361,
                20.407101,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "+15550100001");

        // Offset 3,600,000 + 14,400,000 + 600,000 = 18,600,000 ms, five hours ten minutes.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 60 - 1000 * 3600 * 4 - 1000 * 60 * 10,
                DiaryEventType.INCOMING_CALL_USING_HEADSET,
                44.785357,
                20.478565,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "+15550100002");

        // Offset 3,600,000 + 1,200,000 = 4,800,000 ms, one hour twenty minutes, so this event is
        // newer than the one inserted next.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 60 - 1000 * 60 * 20,
                DiaryEventType.INCOMING_CALL_USING_HEADSET,
                44.783514,
                20.501397,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "+15550100002");

        // Offset 3,600,000 + 2,700,000 + 30,000 = 6,330,000 ms, one hour 45 minutes 30 seconds;
        // rows are not inserted in time order.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 60 - 1000 * 60 * 45 - 1000 * 30,
                DiaryEventType.INCOMING_CALL_USING_HEADSET,
                44.78351,
                20.50139,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "+123456789");

        // Offset 300,000 + 20,000 = 320,000 ms, five minutes twenty seconds, the newest event, a
        // disconnection with an empty final argument like the connection event.
        DatabaseAdapter.insertDiaryEvent(
                context,
                new Date().getTime() - 1000 * 60 * 5 - 1000 * 20,
                DiaryEventType.HEADSET_DISCONNECTED,
                44.785993,
                20.510009,
                1.0F,
                Calendar.getInstance().getTimeInMillis(),
                "00:23:7F:D3:A3:CB",
                "headset",
                HeadsetWearingStatus.UNKNOWN,
                TimeZone.getDefault().getID(),
                "");

    }
}
