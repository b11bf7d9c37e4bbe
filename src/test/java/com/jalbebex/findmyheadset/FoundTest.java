/*
 * Drives the found flow through a MainFragmentActivity launched with one paired, connected
 * headset. setUp taps the home screen's send-tone button, so every test starts on the tone screen.
 * The click, clickRow, screen and searchTime helpers act on the activity's views and read its
 * current fragment. Each action idles the main looper, so posted work has run before the asserts.
 * tearDown destroys the activity and then stops the ToneLooper singleton, which outlives any one
 * activity and so would otherwise carry its looping into the next test.
 */
package com.jalbebex.findmyheadset;

import static com.jalbebex.findmyheadset.SendToneTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.FoundViaBackTrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.FoundViaSendToneFragment;
import com.jalbebex.findmyheadset.activities.fragments.SendToneFragment;
import com.jalbebex.findmyheadset.utilities.general.HeadsetFindingTimePersistence;
import com.jalbebex.findmyheadset.utilities.tone.ToneLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Found, from the tone screen of a connected headset. (Not found's answers and Try again
 * are run in FaqTest and NavigationTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class FoundTest {
    private ActivityController<MainFragmentActivity> mController;
    private MainFragmentActivity mActivity;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // sWarningShown is a static field, so it is reset here. Otherwise a value left by an
        // earlier test would decide whether the first tone tap opens dialog 9, which
        // foundAfterAToneTellsHowLongTheSearchTook expects.
        SendToneFragment.sWarningShown = false;
        TestPhone phone = new TestPhone();
        // The headset is paired and connected before buildActivity, so the launch finds a
        // connected headset and opens none of the launch dialogs.
        phone.connect(phone.pair("PLT_M155@00:11:22:33:44:55"));
        mController = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        mActivity = mController.get();
        idle();
        SendToneTest.tap(mActivity.findViewById(R.id.screen_1_5_home_send_tone_button));
    }

    @After
    public void tearDown() {
        // The activity runs down through pause, stop and destroy before the singleton tone looper
        // is stopped.
        mController.pause().stop().destroy();
        ToneLooper.getInstance().stopLooping();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks a list row through the list's shadow. The list is first measured and laid out at 480
     * by 800 so its rows exist as child views when the item click looks them up.
     */
    private void clickRow(int row) {
        ListView list = (ListView) mActivity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(row);
        idle();
    }

    private Object screen() {
        return mActivity.getCurrentFragment();
    }

    private String searchTime() {
        return ((TextView) mActivity.findViewById(R.id.screen_11_found_HowManySeconds)).getText().toString();
    }

    @Test
    public void foundAfterAToneTellsHowLongTheSearchTook() {
        // With the warning flag cleared, the first tap opens dialog 9. Its first button is pressed
        // and the send is tapped again, which starts the tone and the timed search before Found
        // It.
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        shadowOf(mActivity).getDialogById(9).findViewById(R.id.dialog_generic_FirstButton).performClick();
        click(R.id.screen_4_send_tone_button_ButtonOnClickSpace);
        click(R.id.screen_4_send_tone_FoundIt);
        assertTrue(screen() instanceof FoundViaSendToneFragment);
        // The text is matched against a pattern rather than a fixed string because the elapsed
        // seconds depend on the clock. "seconds?" accepts both "1 second!" and "2 seconds!".
        assertTrue(searchTime(), searchTime().matches("\\d+ seconds?!"));
        // Reaching the found screen clears the stored start time.
        assertFalse(HeadsetFindingTimePersistence.containsFindingStartTime(mActivity));
    }

    @Test
    public void aSearchOfOverAMinuteGetsNoExclamationMark() {
        // Backdating the start by 125000 ms makes the search 125 s, shown as "2 minutes 5
        // seconds". Past a minute the exclamation mark is dropped.
        HeadsetFindingTimePersistence.setFindingStartTime(mActivity, System.currentTimeMillis() - 125000);
        click(R.id.screen_4_send_tone_FoundIt);
        assertEquals("2 minutes 5 seconds", searchTime());
    }

    @Test
    public void foundWithoutAToneIsTheBackTrackVariant_itsRowsRateAndEmail() {
        // Found It with no tone sent opens the back-track variant, which has no time text at all.
        click(R.id.screen_4_send_tone_FoundIt);
        assertTrue(screen() instanceof FoundViaBackTrackFragment);
        assertNull(mActivity.findViewById(R.id.screen_11_found_HowManySeconds));

        // Row 0 starts a view intent for the rating link string. Row 1 starts a chooser that wraps
        // an e-mail intent whose subject is the found screen's thanks string.
        clickRow(0);
        Intent rate = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(mActivity.getString(R.string.screen_10_more_GooglePlayRatingForThisAppLink), rate.getDataString());
        clickRow(1);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(mActivity.getString(R.string.screen_11_found_Thanks), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
