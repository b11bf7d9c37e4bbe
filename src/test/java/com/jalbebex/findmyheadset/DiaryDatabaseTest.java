/*
 * Tests the diary table both through DatabaseAdapter directly and through the settings UI. The
 * first test writes rows with shuffled times for two addresses, then reads one address back with a
 * limit of six and checks the counts. The second opens MainFragmentActivity, walks the overflow
 * menu to Settings, the clear-history row and the dialog's Manually button. It then runs the
 * service the activity started and idles that service's own looper before counting the rows left
 * per address.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.diary.EventDiaryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The event diary's table: what BackTrack reads of it (one headset's newest six, newest first)
 * and the clear-history dialog's Now, run through the service it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryDatabaseTest {
    private static final String A = "00:11:22:33:44:55";
    private static final String B = "66:77:88:99:AA:BB";

    /**
     * Writes one row with a fixed location, accuracy and name; time is passed in two argument
     * positions, so only the time, type and address differ between rows.
     */
    private static void insert(Context context, long time, int type, String mac) {
        DatabaseAdapter.insertDiaryEvent(context, time, type, 47.5, 8.5, 25f, time, mac, "Legend",
                3, "Europe/Zurich", "");
    }

    @Test
    public void givesOneHeadsetsNewestSixNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // Seven type-9 rows in shuffled order, so only a sort, not the insertion order, can yield
        // descending times; 1000 and 2000 fall beyond the limit of six.
        for (long time : new long[] { 3000, 1000, 7000, 2000, 5000, 4000, 6000 }) {
            insert(context, time, 9, A);
        }
        // B's row has the newest time and must be dropped by the address filter; the type-10 row
        // for A ties with 7000 to fix the order of equal times.
        insert(context, 9000, 10, B);
        insert(context, 7000, 10, A);

        Cursor cursor = DatabaseAdapter.getDiaryEventsForHeadset(context, A, 6);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getLong(cursor.getColumnIndex("time"))).append('/')
                    .append(cursor.getInt(cursor.getColumnIndex("event_type"))).append(' ');
        }
        cursor.close();
        // Equal times: the later written first.
        assertEquals("7000/10 7000/9 6000/9 5000/9 4000/9 3000/9 ", rows.toString());
        // The count ignores the limit: 7 type-9 rows plus 1 type-10 row for A gives 8.
        assertEquals(8, DatabaseAdapter.getDiaryEventsCountForMacAddress(context, A));
        assertTrue(DatabaseAdapter.hasDiaryEventsForMacAddress(context, B));
        // An address with no rows gives false.
        assertFalse(DatabaseAdapter.hasDiaryEventsForMacAddress(context, "00:00:00:00:00:01"));
    }

    @Test
    public void clearHistoryNowRemovesOnlyTheSelectedHeadsetsEvents() {
        TestPhone phone = new TestPhone();
        phone.pair("Legend@" + A);
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        insert(activity, 1000, 9, A);
        insert(activity, 2000, 10, A);
        insert(activity, 3000, 9, B);

        // The overflow dots open the menu, whose Settings button loads the settings list; the main
        // looper is idled so the fragment's views exist before the list is read.
        activity.findViewById(R.id.actionbar_moreOverflowDotsLayout).performClick();
        activity.findViewById(R.id.actionbar_menu_SettingsButton).performClick();
        ShadowLooper.idleMainLooper();
        ListView settings = (ListView) activity.findViewById(android.R.id.list);
        // The third settings row opens the dialog with the clear-history options, read back
        // through getLatestDialog.
        settings.performItemClick(settings.getChildAt(2), 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_7_8_clear_history_Manually)
                .findViewById(R.id.dialog_options_list_row_Button).performClick();
        // Tapping Now must close the dialog; the deletion is expected only once the started
        // service has run below.
        assertFalse(dialog.isShowing());

        Intent started = shadowOf(activity).getNextStartedService();
        // startCommand hands the intent over, but the work runs on a looper thread whose name
        // contains EventDiaryService; idling only that looper lets the deletion finish before the
        // counts.
        Robolectric.buildService(EventDiaryService.class, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().contains("EventDiaryService")) {
                shadowOf(looper).idle();
            }
        }

        // A's two rows are gone while B's one row survives.
        assertEquals(0, DatabaseAdapter.getDiaryEventsCountForMacAddress(activity, A));
        assertEquals(1, DatabaseAdapter.getDiaryEventsCountForMacAddress(activity, B));
    }
}
