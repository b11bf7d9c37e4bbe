/*
 * Creates and queries the SQLite event diary through one shared SQLiteOpenHelper. Every public
 * method fetches the writable database through the synchronized getDatabase, then inserts, counts,
 * reads or deletes rows filtered by headset_mac_address. The schema is fixed at version 1 and is
 * created by onCreate the first time the database is opened. Callers may pass any Context; only
 * its application context is used.
 */
package com.jalbebex.findmyheadset.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

/**
 * Static access to the event diary table. One row per diary event; rows are looked up by the
 * headset's MAC address and ordered by event time, newest first.
 */
public class DatabaseAdapter {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + DatabaseAdapter.class.getSimpleName();

    /**
     * onCreate runs only for a new database file. Any schema change therefore needs a higher
     * DATABASE_VERSION and handling in onUpgrade.
     */
    private static final String DATABASE_NAME = "event_diary.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DIARY_EVENTS = "diary_events";

    /**
     * The address is bound as a parameter, so it is never spliced into the SQL text.
     */
    private static final String WHERE_MAC_ADDRESS = "headset_mac_address = ?";

    /**
     * Shared helper, so cursors handed out stay on one open database. It is rebuilt when asked
     * with another application context.
     */
    private static DatabaseHelper sDatabaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names must match the keys used in insertDiaryEvent and the ordering in
            // getDiaryEventsForHeadset. The _id column also lets a CursorAdapter use the returned
            // cursor.
            db.execSQL("CREATE TABLE " + TABLE_DIARY_EVENTS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "time INTEGER, "
                    + "event_type INTEGER, "
                    + "latitude REAL, "
                    + "longitude REAL, "
                    + "accuracy REAL, "
                    + "location_timestamp INTEGER, "
                    + "headset_mac_address TEXT, "
                    + "headset_name TEXT, "
                    + "wearing_status INTEGER, "
                    + "time_zone_id TEXT, "
                    + "phone_number TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        // Using the application context lets activities and services share one helper, and the
        // helper holds no activity.
        Context appContext = context.getApplicationContext();
        if (sDatabaseHelper == null || sDatabaseHelper.mContext != appContext) {
            sDatabaseHelper = new DatabaseHelper(appContext);
        }
        // getWritableDatabase opens the file and runs onCreate the first time. After that, the
        // helper keeps returning the same open database while it stays open.
        return sDatabaseHelper.getWritableDatabase();
    }

    public static long insertDiaryEvent(Context context, long time, int eventType, double latitude,
            double longitude, float accuracy, long locationTimestamp, String headsetMacAddress,
            String headsetName, int wearingStatus, String timeZoneId, String phoneNumber) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("event_type", eventType);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("accuracy", accuracy);
        values.put("location_timestamp", locationTimestamp);
        values.put("headset_mac_address", headsetMacAddress);
        values.put("headset_name", headsetName);
        values.put("wearing_status", wearingStatus);
        values.put("time_zone_id", timeZoneId);
        values.put("phone_number", phoneNumber);

        // insert returns the new row id, or -1 if the row could not be written.
        long rowId = getDatabase(context).insert(TABLE_DIARY_EVENTS, null, values);
        Log.d(TAG, "Inserted diary event " + eventType + " for " + headsetMacAddress + ", row " + rowId);
        return rowId;
    }

    /**
     * The newest events of the headset first (equal times: the later inserted first), at most
     * limit rows, all columns. The caller owns the cursor.
     */
    public static Cursor getDiaryEventsForHeadset(Context context, String macAddress, int limit) {
        return getDatabase(context).query(TABLE_DIARY_EVENTS, null, WHERE_MAC_ADDRESS,
                new String[] { macAddress }, null, null, "time DESC, _id DESC", String.valueOf(limit));
    }

    public static int getDiaryEventsCountForMacAddress(Context context, String macAddress) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(context), TABLE_DIARY_EVENTS,
                WHERE_MAC_ADDRESS, new String[] { macAddress });
    }

    public static boolean hasDiaryEventsForMacAddress(Context context, String macAddress) {
        return getDiaryEventsCountForMacAddress(context, macAddress) > 0;
    }

    public static int deleteDiaryEventsForMacAddress(Context context, String macAddress) {
        int deleted = getDatabase(context).delete(TABLE_DIARY_EVENTS, WHERE_MAC_ADDRESS,
                new String[] { macAddress });
        Log.d(TAG, "Deleted " + deleted + " diary events for " + macAddress);
        return deleted;
    }
}
