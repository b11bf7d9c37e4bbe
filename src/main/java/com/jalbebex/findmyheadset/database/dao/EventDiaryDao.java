/*
 * Maps a DiaryEventBean onto DatabaseAdapter's positional insert parameters and deletes a
 * headset's rows. The returned row id and delete count are discarded.
 */
package com.jalbebex.findmyheadset.database.dao;

import android.content.Context;

import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.database.dao.beans.DiaryEventBean;

/**
 * Writes and clears diary events through DatabaseAdapter.
 */
public class EventDiaryDao {

    public void insertDiaryEvent(Context context, DiaryEventBean bean) {
        // The argument order must match DatabaseAdapter.insertDiaryEvent exactly. Several
        // parameters share a type (the two longs, the two ints, the strings), so swapping them
        // would still compile.
        DatabaseAdapter.insertDiaryEvent(context, bean.getTime(), bean.getEventType(),
                bean.getLatitude(), bean.getLongitude(), bean.getAccuracy(),
                bean.getLocationTimestamp(), bean.getHeadsetBluetoothMacAddress(),
                bean.getHeadsetName(), bean.getHeadsetWearingStatus(), bean.getTimeZoneId(),
                bean.getPhoneNumber());
    }

    public void clearSpecifiedHeadsetDiaryEvents(Context context, String macAddress) {
        DatabaseAdapter.deleteDiaryEventsForMacAddress(context, macAddress);
    }
}
