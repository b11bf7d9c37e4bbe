/*
 * Builds MainFragmentActivity with one connected headset, opens settings through the action-bar
 * button and works the three rows of the list: row 0 the tone library, row 1 the location
 * accuracy, row 2 the history clearing. values() joins the rows' subtitles into one string, so
 * each test checks what a dialog saved by comparing that string. openRow() clicks a row and takes
 * the newest dialog, which is the one that row opened.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.location.LocationService;
import com.jalbebex.findmyheadset.utilities.general.Settings;
import com.jalbebex.findmyheadset.utilities.tone.facade.ToneLibraryFacadeFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings list and its three dialogs, as a user opens them from the overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Used both for the paired headset and for the diary event below, so the event carries that
     * headset's address.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private MainFragmentActivity mActivity;

    @Before
    public void setUp() {
        TestPhone phone = new TestPhone();
        // Paired and connected before openSettings builds the activity, so the activity starts
        // with the headset in place.
        phone.connect(phone.pair("Voyager Legend@" + ADDRESS));
        mActivity = openSettings();
    }

    private static MainFragmentActivity openSettings() {
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        activity.findViewById(R.id.actionbar_menu_SettingsButton).performClick();
        // Runs the work the click posted, so the settings list is on screen before the activity is
        // returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The subtitles of the three rows, as the list shows them. */
    private static String values(MainFragmentActivity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // ListView makes its row views only during layout; without measure and layout
        // getChildCount is 0 and the string comes back empty. 480 by 800 leaves room for all three
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder values = new StringBuilder();
        for (int row = 0; row < list.getChildCount(); row++) {
            // Each subtitle is followed by '|', so three rows give a string such as "Alarm|Higher
            // accuracy|Never|".
            values.append(((TextView) list.getChildAt(row).findViewById(R.id.screen_7_settings_row_SubText)).getText()).append('|');
        }
        return values.toString();
    }

    private Dialog openRow(int row) {
        shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(row);
        // Holds only while nothing else opens a dialog between the click and this call.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean radioSelected(Dialog dialog, int rowId) {
        return dialog.findViewById(rowId).findViewById(R.id.dialog_options_list_row_RadioButton).isSelected();
    }

    @Test
    public void toneLibraryPreviewsTonesAndOnlyOkSavesTheChoice() {
        assertEquals("Settings", ((TextView) mActivity.findViewById(R.id.actionbar_heading)).getText().toString());
        assertEquals("Alarm|Higher accuracy|Never|", values(mActivity));

        Dialog dialog = openRow(0);
        // The stored tone is the second one; tapping the third only previews it.
        assertTrue(radioSelected(dialog, R.id.dialog_7_2_tone_library_SecondToneLayout));
        click(dialog, R.id.dialog_7_2_tone_library_ThirdToneLayout);
        assertTrue("the tapped tone is previewed", ToneLibraryFacadeFactory.getInstance().isPlaying());
        click(dialog, R.id.dialog_7_2_tone_library_CancelButton);
        assertFalse(dialog.isShowing());
        assertFalse("closing stops the preview", ToneLibraryFacadeFactory.getInstance().isPlaying());
        // Cancel keeps the stored tone, so the subtitle still reads Alarm.
        assertEquals("Alarm|Higher accuracy|Never|", values(mActivity));

        dialog = openRow(0);
        assertTrue("rebuilt from the stored tone", radioSelected(dialog, R.id.dialog_7_2_tone_library_SecondToneLayout));
        click(dialog, R.id.dialog_7_2_tone_library_ThirdToneLayout);
        click(dialog, R.id.dialog_7_2_tone_library_OkButton);
        assertFalse(ToneLibraryFacadeFactory.getInstance().isPlaying());
        // Only OK stores the third tone, which the list then names Beacon.
        assertEquals("Beacon|Higher accuracy|Never|", values(mActivity));
    }

    @Test
    public void locationAccuracySavesAtOnceAndRefreshesTheLocationService() {
        Dialog dialog = openRow(1);
        assertTrue(radioSelected(dialog, R.id.dialog_7_6_location_quality_HigherAccuracyLayout));
        click(dialog, R.id.dialog_7_6_location_quality_LowerAccuracyLayout);

        // This dialog has no OK step: one tap saves and closes it.
        assertFalse(dialog.isShowing());
        Intent refresh = shadowOf(mActivity).getNextStartedService();
        assertEquals(LocationService.class.getName(), refresh.getComponent().getClassName());
        assertEquals(LocationService.REFRESH_UPDATE_ACTION, refresh.getAction());
        // getIntExtra's default of 0 makes a missing extra fail; 1 is what the lower-accuracy row
        // sends.
        assertEquals(1, refresh.getIntExtra(LocationService.REFRESH_UPDATE_EXTRA, 0));
        assertEquals("Alarm|Lower accuracy, saves battery|Never|", values(mActivity));
    }

    @Test
    public void clearHistoryFrequencyIsSavedAndNowIsEnabledOnlyWithEvents() {
        Dialog dialog = openRow(2);
        assertTrue(radioSelected(dialog, R.id.dialog_7_8_clear_history_Never));
        assertFalse("no events to clear", dialog.findViewById(R.id.dialog_options_list_row_Button).isEnabled());
        click(dialog, R.id.dialog_7_8_clear_history_WheneverITapFound);
        assertFalse(dialog.isShowing());
        assertEquals("Alarm|Higher accuracy|Whenever I tap Found|", values(mActivity));

        // One diary event on the headset's address is enough to enable the clear-now button the
        // next time the dialog opens.
        DatabaseAdapter.insertDiaryEvent(mActivity, 1000L, 1, 0, 0, 0f, 0L, ADDRESS, "Voyager Legend", 3, "UTC", null);
        dialog = openRow(2);
        assertTrue(radioSelected(dialog, R.id.dialog_7_8_clear_history_WheneverITapFound));
        assertTrue("events to clear", dialog.findViewById(R.id.dialog_options_list_row_Button).isEnabled());
    }

    @Test
    public void aStoredValueMatchingNoRowPreselectsTheFirstRow() {
        // 0 matches no row, so the dialog falls back to its first row, Never.
        Settings.setHistoryClearingFrequency(mActivity, 0);
        Dialog dialog = openRow(2);
        assertTrue(radioSelected(dialog, R.id.dialog_7_8_clear_history_Never));
    }

    @Test
    public void settingsSurviveANewActivity() {
        click(openRow(0), R.id.dialog_7_2_tone_library_FirstToneLayout);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_7_2_tone_library_OkButton);
        click(openRow(1), R.id.dialog_7_6_location_quality_LowerAccuracyLayout);
        click(openRow(2), R.id.dialog_7_8_clear_history_WheneverITapFound);

        // A second activity, built by openSettings, must read all three choices back.
        assertEquals("Chime|Lower accuracy, saves battery|Whenever I tap Found|", values(openSettings()));
    }
}
