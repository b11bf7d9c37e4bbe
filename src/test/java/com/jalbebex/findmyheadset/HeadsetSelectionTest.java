/*
 * Checks the paired-headsets list screen opened from home. Each test pairs headsets on a fresh
 * TestPhone before start() builds MainFragmentActivity and idles the main looper, so the launch
 * dialogs and the list see those pairings. The row, name and lineArt helpers read row views by
 * position, so they work only after the tap that opened the list has laid it out. press clicks a
 * dialog's first button by dialog id, and taps go through NavigationTest.tap at the view's screen
 * position. Selection is checked on SelectedHeadset, on the current fragment and on the headset
 * bar text.
 */
package com.jalbebex.findmyheadset;

import static com.jalbebex.findmyheadset.NavigationTest.headsetBar;
import static com.jalbebex.findmyheadset.NavigationTest.showing;
import static com.jalbebex.findmyheadset.NavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.PairedHeadsetsListFragment;
import com.jalbebex.findmyheadset.utilities.general.SelectedHeadset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The paired-headsets list, as a user opens it from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetSelectionTest {
    /**
     * Created fresh in setUp for every test; pairings must be made before start().
     */
    TestPhone mPhone;
    MainFragmentActivity mActivity;

    @Before
    public void setUp() {
        mPhone = new TestPhone();
    }

    void start() {
        mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getDialogById can give null, which is why NavigationTest.showing checks for it. So press
     * needs the dialog with that id to have been shown already.
     */
    void press(int dialogId) {
        shadowOf(mActivity).getDialogById(dialogId).findViewById(R.id.dialog_generic_FirstButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getChildAt counts only the child views in place, so a position here matches the adapter
     * position only while the list sits scrolled to the top.
     */
    View row(int position) {
        return ((ListView) mActivity.findViewById(android.R.id.list)).getChildAt(position);
    }

    TextView name(int position) {
        return row(position).findViewById(R.id.screen_2_0_a_headsetButton_headsetHeading);
    }

    /**
     * Gives the drawable resource id the row icon was created from, read through the drawable's
     * shadow.
     */
    int lineArt(int position) {
        ImageView icon = row(position).findViewById(R.id.screen_2_0_a_headsetButton_headsetIcon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listIsSortedByFullNameWithLineArtAndTheSelectedOneHighlighted() {
        // Three headsets are paired in an order other than the list's, and only the second one
        // paired here is connected. That connected headset is the one selected at launch.
        mPhone.pair("PLT_Legend@00:19:7F:00:00:01");
        BluetoothDevice anna = mPhone.pair("Anna@11:22:33:44:55:66");
        mPhone.connect(mPhone.pair("PLT_M55@00:19:7F:00:00:02"));
        start();
        tap(mActivity, mActivity.findViewById(R.id.screen_1_5_home_select_headset_button));

        // Rows are ordered by the name shown, which for the prefixed names is not the name that
        // was paired.
        assertEquals(3, ((ListView) mActivity.findViewById(android.R.id.list)).getCount());
        assertEquals("Anna", name(0).getText().toString());
        assertEquals("M55", name(1).getText().toString());
        assertEquals("Voyager Legend", name(2).getText().toString());
        // The unprefixed name gets R.drawable.competitor, and each prefixed model gets its own
        // drawable.
        assertEquals(R.drawable.competitor, lineArt(0));
        assertEquals(R.drawable.plt_m55, lineArt(1));
        assertEquals(R.drawable.plt_voyager_legend, lineArt(2));
        // Only the selected row's heading is light blue; the other two rows must differ from it.
        int lightBlue = mActivity.getResources().getColor(R.color.lightBlue);
        assertEquals(lightBlue, name(1).getCurrentTextColor());
        assertFalse(lightBlue == name(0).getCurrentTextColor());
        assertFalse(lightBlue == name(2).getCurrentTextColor());

        // Tapping a row selects that headset, returns to home, updates the headset bar and sets
        // the heading back to the app name.
        tap(mActivity, row(0));
        assertEquals(anna, SelectedHeadset.getOrRelaunch(mActivity));
        assertEquals(HomeFragment.class, mActivity.getCurrentFragment().getClass());
        assertEquals("Headset: Anna", headsetBar(mActivity));
        assertEquals(mActivity.getString(R.string.app_name), NavigationTest.heading(mActivity));
    }

    @Test
    public void leavingWithNoneSelectedGivesDialog3UntilOneIsChosen() {
        // Two headsets are paired and none is connected. At launch dialog 2 opens, and its first
        // button opens the list with nothing selected.
        mPhone.pair("PLT_Legend@00:19:7F:00:00:01");
        mPhone.pair("PLT_M55@00:19:7F:00:00:02");
        start();
        press(2);

        // Back with no selection shows dialog 3 and keeps the list. The home button is hidden at
        // this point, yet a direct click on it also brings up dialog 3.
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(showing(mActivity, 3));
        assertEquals(PairedHeadsetsListFragment.class, mActivity.getCurrentFragment().getClass());
        assertFalse(mActivity.findViewById(R.id.actionbar_HomeButtonLayout).isShown());
        press(3);
        mActivity.findViewById(R.id.actionbar_HomeButtonLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showing(mActivity, 3));
        assertEquals(PairedHeadsetsListFragment.class, mActivity.getCurrentFragment().getClass());
        press(3);

        // Row 1 in sorted order is the second headset. Once it is chosen, a tap on the headset bar
        // keeps the list screen and the home button now shows. Back then returns home with no
        // dialog.
        tap(mActivity, row(1));
        tap(mActivity, mActivity.findViewById(R.id.persistent_headset_detail_bar));
        assertEquals(PairedHeadsetsListFragment.class, mActivity.getCurrentFragment().getClass());
        assertTrue(mActivity.findViewById(R.id.actionbar_HomeButtonLayout).isShown());
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(showing(mActivity, 3));
        assertEquals(HomeFragment.class, mActivity.getCurrentFragment().getClass());
        assertEquals("Headset: Voyager Legend", headsetBar(mActivity));
    }
}
