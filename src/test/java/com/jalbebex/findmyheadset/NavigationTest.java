/*
 * Exercises MainFragmentActivity's launch, action bar, overflow menu, headset bar and back stack
 * with input delivered as a user's would. tap sends a down and an up at the view's on-screen
 * centre through the activity, so whatever view lies on top at that point receives it. The menu
 * key goes through dispatchKeyEvent and Back through onBackPressed. The static tap, showing,
 * heading and headsetBar helpers are shared with other test classes. Each test pairs or connects
 * headsets on a fresh TestPhone before start(), then checks every screen with assertScreen.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.AboutFragment;
import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.MoreFragment;
import com.jalbebex.findmyheadset.activities.fragments.NotFoundViaSendToneFragment;
import com.jalbebex.findmyheadset.activities.fragments.PairedHeadsetsListFragment;
import com.jalbebex.findmyheadset.activities.fragments.SendToneFragment;
import com.jalbebex.findmyheadset.activities.fragments.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Launch, the action bar and navigation, run through MainFragmentActivity as a user
 * would: taps at the views' places on the screen, the menu key and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Name@address strings for pairing. The headset bar shows a display form of these names, not
     * the strings themselves.
     */
    static final String LEGEND = "PLT_Legend@00:19:7F:00:00:01";
    static final String M55 = "PLT_M55@00:19:7F:00:00:02";

    TestPhone mPhone;
    MainFragmentActivity mActivity;

    @Before
    public void setUp() {
        mPhone = new TestPhone();
    }

    /**
     * setup takes the activity through create, start and resume. The idle that follows runs posted
     * launch work, such as the dialogs.
     */
    MainFragmentActivity start() {
        mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return mActivity;
    }

    /** A finger down and up at the middle of the view, through the activity's window. */
    static void tap(MainFragmentActivity activity, View view) {
        // The screen location plus half the width and height gives the view's centre, in the same
        // coordinates the activity's window dispatches in.
        int[] place = new int[2];
        view.getLocationOnScreen(place);
        float x = place[0] + view.getWidth() / 2f;
        float y = place[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper clock advances 150 ms between down and up and again after the up. This lets
        // the view's pressed state and its posted click run, and keeps the up's time in step with
        // the clock.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    void tap(int viewId) {
        tap(mActivity, mActivity.findViewById(viewId));
    }

    void back() {
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the overflow menu and then taps the item, each as a full tap.
     */
    void menu(int itemId) {
        tap(R.id.actionbar_moreOverflowDotsLayout);
        tap(itemId);
    }

    /**
     * False both for a dialog never created and for one created but no longer showing.
     */
    static boolean showing(MainFragmentActivity activity, int dialogId) {
        Dialog dialog = shadowOf(activity).getDialogById(dialogId);
        return dialog != null && dialog.isShowing();
    }

    static String heading(MainFragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_heading)).getText().toString();
    }

    static String headsetBar(MainFragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.persistentHeadsetInfo_headsetName)).getText().toString();
    }

    /** The current screen, its heading, whether the headset bar and the home button show. */
    void assertScreen(Class<?> screen, int heading, boolean headsetBar, boolean homeButton) {
        assertEquals(screen, mActivity.getCurrentFragment().getClass());
        // isResumed catches a fragment that was attached but never brought up to resumed.
        assertTrue(mActivity.getCurrentFragment().isResumed());
        assertEquals(mActivity.getString(heading), heading(mActivity));
        // isShown is true only when the view and every ancestor are visible, so a hidden parent
        // counts as hidden.
        assertEquals(headsetBar, mActivity.findViewById(R.id.persistent_headset_detail_bar).isShown());
        assertEquals(homeButton, mActivity.findViewById(R.id.actionbar_HomeButtonLayout).isShown());
    }

    @Test
    public void launchShowsHomeScreenActionBarAndTheConnectedHeadset() {
        mPhone.pair(M55);
        // Of two paired headsets only the second is connected. It names the headset bar and gets
        // the connected badge.
        mPhone.connect(mPhone.pair(LEGEND));
        start();

        assertScreen(HomeFragment.class, R.string.app_name, true, false);
        for (int button : new int[] {R.id.screen_1_5_home_send_tone_button, R.id.screen_1_5_home_select_headset_button,
                R.id.screen_1_5_home_more_button, R.id.screen_1_5_home_breadcrumb_trail_button}) {
            assertTrue(mActivity.findViewById(button).isShown());
        }
        assertTrue(mActivity.findViewById(R.id.actionbar_moreOverflowDotsLayout).isShown());
        assertEquals("Headset: Voyager Legend", headsetBar(mActivity));
        assertEquals(R.drawable.icon_headset_connected, shadowOf(((android.widget.ImageView) mActivity
                .findViewById(R.id.persistentHeadsetInfo_headsetConnectedBadge)).getDrawable()).getCreatedFromResId());
        // With a connected headset, none of dialogs 1, 2 and 11 opens.
        for (int dialog : new int[] {1, 2, 11}) {
            assertFalse(showing(mActivity, dialog));
        }
    }

    @Test
    public void bluetoothOffGivesDialog11BeforeAnyHeadsetDialog() {
        // Bluetooth off comes first: dialog 11 shows, and dialog 1 does not even though nothing is
        // paired. Dialog 11's first button starts the request to enable Bluetooth.
        shadowOf(mPhone.adapter).setEnabled(false);
        start();

        assertTrue(showing(mActivity, 11));
        assertFalse(showing(mActivity, 1));
        shadowOf(mActivity).getDialogById(11).findViewById(R.id.dialog_generic_FirstButton).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(mActivity).getNextStartedActivity().getAction());
    }

    @Test
    public void noPairedHeadsetGivesDialog1() {
        // Nothing is paired, so dialog 1 shows and the bar reads None.
        start();

        assertTrue(showing(mActivity, 1));
        assertFalse(showing(mActivity, 11));
        assertEquals("Headset: None", headsetBar(mActivity));
    }

    @Test
    public void severalPairedNoneConnectedGivesDialog2WhichOpensTheList() {
        // Two headsets are paired and neither is connected, so none is selected until the list is
        // used.
        mPhone.pair(LEGEND);
        mPhone.pair(M55);
        start();

        assertTrue(showing(mActivity, 2));
        assertEquals("Headset: None", headsetBar(mActivity));
        shadowOf(mActivity).getDialogById(2).findViewById(R.id.dialog_generic_FirstButton).performClick();
        ShadowLooper.idleMainLooper();
        assertScreen(PairedHeadsetsListFragment.class, R.string.screen_2_select_paired_headset_SelectHeadset, true, false);
    }

    @Test
    public void aSinglePairedHeadsetIsSelectedWithoutAsking() {
        // A single paired headset, even one not connected, is selected at launch without any
        // dialog.
        mPhone.pair(M55);
        start();

        assertEquals("Headset: M55", headsetBar(mActivity));
        for (int dialog : new int[] {1, 2, 11}) {
            assertFalse(showing(mActivity, dialog));
        }
    }

    @Test
    public void headsetBarUpdatesWhenAHeadsetConnects() {
        mPhone.pair(LEGEND);
        BluetoothDevice m55 = mPhone.pair(M55);
        start();

        // The phone's state changes first, then the broadcast carries the device. The bar follows
        // the broadcast even though launch picked no headset.
        mPhone.connect(m55);
        mActivity.sendBroadcast(new android.content.Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, m55));
        ShadowLooper.idleMainLooper();
        assertEquals("Headset: M55", headsetBar(mActivity));
    }

    @Test
    public void overflowMenuOpensAboutSettingsAndFaqAndCloses() {
        mPhone.pair(M55);
        start();
        // The menu layout is looked up once and checked closed after each item has opened its
        // screen.
        View menu = mActivity.findViewById(R.id.main_fragment_activity_ActionBarMenuLayout);

        menu(R.id.actionbar_menu_AboutButton);
        // About and FAQ hide the headset bar, while Settings keeps it; all three show the home
        // button.
        assertScreen(AboutFragment.class, R.string.screen_9_aboutScreen_Title, false, true);
        assertFalse(menu.isShown());
        menu(R.id.actionbar_menu_SettingsButton);
        assertScreen(SettingsFragment.class, R.string.screen_7_settingsScreen_Title, true, true);
        assertFalse(menu.isShown());
        menu(R.id.actionbar_menu_FaqButton);
        assertScreen(FaqFragment.class, R.string.screen_13_faq_Title, false, true);
        assertFalse(menu.isShown());
    }

    @Test
    public void menuKeyTapOutsideAndBackCloseTheMenuWithoutActing() {
        mPhone.connect(mPhone.pair(M55));
        start();
        View menu = mActivity.findViewById(R.id.main_fragment_activity_ActionBarMenuLayout);

        // The menu key toggles the menu open and then shut.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isShown());
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isShown());

        tap(R.id.actionbar_moreOverflowDotsLayout);
        assertTrue(menu.isShown());
        // The tap lands on Send tone, under the open menu: it only closes the menu.
        tap(R.id.screen_1_5_home_send_tone_button);
        assertFalse(menu.isShown());
        assertScreen(HomeFragment.class, R.string.app_name, true, false);

        tap(R.id.actionbar_moreOverflowDotsLayout);
        // Back with the menu open only closes it, and the activity stays alive.
        back();
        assertFalse(menu.isShown());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void backReturnsThroughEachScreenAndLeavesFromHome() {
        mPhone.pair(M55);
        start();

        tap(R.id.screen_1_5_home_more_button);
        assertScreen(MoreFragment.class, R.string.screen_10_more_Title, true, true);
        // Screens opened from the menu are stacked, so Back walks About, Settings, More and Home
        // in turn. From Home, Back finishes the activity.
        menu(R.id.actionbar_menu_SettingsButton);
        menu(R.id.actionbar_menu_AboutButton);
        assertScreen(AboutFragment.class, R.string.screen_9_aboutScreen_Title, false, true);

        back();
        assertScreen(SettingsFragment.class, R.string.screen_7_settingsScreen_Title, true, true);
        back();
        assertScreen(MoreFragment.class, R.string.screen_10_more_Title, true, true);
        back();
        assertScreen(HomeFragment.class, R.string.app_name, true, false);
        assertFalse(mActivity.isFinishing());
        back();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void homeButtonReturnsHomeHeadsetBarTapsOnlyWorkThereAndBackLeavesFromIt() {
        mPhone.pair(M55);
        start();
        tap(R.id.screen_1_5_home_more_button);
        menu(R.id.actionbar_menu_SettingsButton);

        // On Settings, a tap on the headset bar does nothing. From Home, the same tap opens the
        // list with the home button showing.
        tap(R.id.persistent_headset_detail_bar);
        assertScreen(SettingsFragment.class, R.string.screen_7_settingsScreen_Title, true, true);
        tap(R.id.actionbar_HomeButtonLayout);
        assertScreen(HomeFragment.class, R.string.app_name, true, false);
        tap(R.id.persistent_headset_detail_bar);
        assertScreen(PairedHeadsetsListFragment.class, R.string.screen_2_select_paired_headset_SelectHeadset, true, true);
        back();
        assertScreen(HomeFragment.class, R.string.app_name, true, false);
        // Home with screens still on the back stack: Back leaves all the same.
        back();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    @Config(shadows = FaqTest.Engine.class)
    public void notFoundTryAgainAndBackFromAnFaqAnswerReturnTheWayTheyCame() {
        mPhone.connect(mPhone.pair(LEGEND));
        start();

        tap(R.id.screen_1_5_home_send_tone_button);
        assertScreen(SendToneFragment.class, R.string.screen_4_Title, true, true);
        // Not Found on the tone screen leads to the not-found screen, headed with the app name.
        // Try again returns to the tone screen.
        tap(R.id.screen_4_send_tone_NotFound);
        assertScreen(NotFoundViaSendToneFragment.class, R.string.app_name, true, true);
        tap(R.id.screen_12_not_found_TryAgain);
        assertScreen(SendToneFragment.class, R.string.screen_4_Title, true, true);

        tap(R.id.screen_4_send_tone_NotFound);
        // The not-found screen lists answers. Tapping child 1 opens the FAQ with SendTone_3.html
        // under BASE_URL.
        ListView answers = mActivity.findViewById(android.R.id.list);
        tap(mActivity, answers.getChildAt(1));
        assertScreen(FaqFragment.class, R.string.screen_13_faq_Title, false, true);
        WebView page = mActivity.findViewById(R.id.screen_13_faq_WebView);
        assertEquals(FaqFragment.BASE_URL + "SendTone_3.html", shadowOf(page).getLastLoadedUrl());

        // The first Back on the FAQ loads STARTING_PAGE_URL in the same web view and stays on the
        // FAQ. Later Backs leave to not-found, then the tone screen, then home.
        back();
        assertScreen(FaqFragment.class, R.string.screen_13_faq_Title, false, true);
        assertEquals(FaqFragment.STARTING_PAGE_URL, shadowOf(page).getLastLoadedUrl());
        back();
        assertScreen(NotFoundViaSendToneFragment.class, R.string.app_name, true, true);
        back();
        assertScreen(SendToneFragment.class, R.string.screen_4_Title, true, true);
        back();
        assertScreen(HomeFragment.class, R.string.app_name, true, false);
    }
}
