/*
 * Opens the More screen from home and checks where each of its rows leads, along with the About
 * screen. setUp sends a raw down and up touch to the More button. tapRow clicks a row through the
 * list's shadow and idles the looper. It then returns the intent started by the click, if any, or
 * else the class of the new screen after pressing Back to return to More, so rows can be tapped
 * one after another. Link rows are checked as view intents by their data string.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.AboutFragment;
import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;
import com.jalbebex.findmyheadset.activities.fragments.MoreFragment;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The More screen's seven rows and the About screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAboutTest {
    private MainFragmentActivity mActivity;

    @Before
    public void setUp() {
        TestPhone phone = new TestPhone();
        phone.connect(phone.pair("Voyager Legend@00:11:22:33:44:55"));
        mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        View more = mActivity.findViewById(R.id.screen_1_5_home_more_button);
        // The touches go straight to the button at 5,5 inside it rather than through the window.
        // The up comes 50 ms after the down, well short of a long press.
        long now = SystemClock.uptimeMillis();
        more.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    private String heading() {
        return ((TextView) mActivity.findViewById(R.id.actionbar_heading)).getText().toString();
    }

    /** Taps a row of the More list and tells what it opened: a screen or a started activity. */
    private Object tapRow(int row) {
        // Checks that the previous tapRow's Back really returned to More, so the row index hits
        // the More list.
        assertTrue(mActivity.getCurrentFragment() instanceof MoreFragment);
        shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(row);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity also takes the intent off the queue, so each tap sees only the
        // intent it started itself.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        if (started != null) {
            return started;
        }
        // The class is read before Back; Back then puts More back for the next row.
        Object screen = mActivity.getCurrentFragment().getClass();
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void assertView(String url, Object opened) {
        Intent intent = (Intent) opened;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void moreListsSevenRowsAndEachOpensWhatItSays() {
        assertEquals("More", heading());
        ListView list = (ListView) mActivity.findViewById(android.R.id.list);
        assertEquals(7, list.getAdapter().getCount());

        assertEquals(AboutFragment.class, tapRow(0));
        assertEquals(FaqFragment.class, tapRow(1));

        // Row 2 starts a chooser titled "Send e-mail with" that wraps a send intent carrying the
        // recipient, subject and body.
        Intent chooser = (Intent) tapRow(2);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send e-mail with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"findmyheadset@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Find My Headset feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello Find My Headset team,", email.getStringExtra(Intent.EXTRA_TEXT));

        assertView("http://apps.example.com/search?q=pub:Jalbebex", tapRow(3));
        assertView("http://www.example.com/", tapRow(4));
        assertView("http://apps.example.com/details?id=com.jalbebex.findmyheadset", tapRow(5));
        assertEquals(SettingsFragment.class, tapRow(6));
    }

    @Test
    public void linkRowsThatNoAppOpensLeaveTheMoreScreenUp() {
        // With activity checking on, starting an intent that no activity resolves throws. For each
        // of rows 3 to 5 the app must absorb this and keep More on screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int row = 3; row <= 5; row++) {
            shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(row);
            ShadowLooper.idleMainLooper();
            assertTrue(mActivity.getCurrentFragment() instanceof MoreFragment);
        }
    }

    @Test
    public void aboutShowsVersionAndBuildAndOpensTheTermsOfUse() {
        // Row 0 opens About without going through tapRow, so the test stays on it.
        shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(0);
        ShadowLooper.idleMainLooper();

        assertEquals("About", heading());
        assertEquals("Find My Headset 1.0", ((TextView) mActivity.findViewById(R.id.version_text)).getText().toString());
        assertEquals("Build 1", ((TextView) mActivity.findViewById(R.id.version_text_view)).getText().toString());
        // Terms of Use starts a view intent for the terms link.
        mActivity.findViewById(R.id.screen_9_about_TermsOfUse).performClick();
        assertView("http://www.example.com/terms", shadowOf(mActivity).getNextStartedActivity());
    }
}
