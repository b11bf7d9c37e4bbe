/*
 * Drives MainFragmentActivity under Robolectric to check the BackTrack screen end to end. Each
 * test writes diary events into the app database, taps the home button and lets the main looper
 * run a second of simulated time. It then checks list rows, drawn map pixels and texts, dialogs
 * and the current fragment. Events are stamped relative to the clock read in setUp, so
 * relative-time texts come out exactly. All helpers share mController, mActivity and mNow, which
 * setUp fills before each test, and tearDown takes the activity through the rest of its lifecycle.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.BacktrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.FoundViaBackTrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.NotFoundViaBackTrackFragment;
import com.jalbebex.findmyheadset.database.DatabaseAdapter;
import com.jalbebex.findmyheadset.utilities.map.MarkerOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * BackTrack as the user sees it: the home screen's BackTrack button, the event list, the map with
 * pin, accuracy circle and bubble, unknown places, Found / Not found.
 * The app's System.currentTimeMillis is made to read Robolectric's clock, SystemClock.uptimeMillis
 * (instrumentedPackages), as the animations do: the pin drop times itself with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp", instrumentedPackages = "com.jalbebex.findmyheadset")
public class BacktrackTest {
    /**
     * Hardware address of the paired test headset. Every event is stored under it.
     */
    static final String MAC = "00:11:22:33:44:55";
    /**
     * One minute in milliseconds, the unit for how long ago each test event happened.
     */
    static final long MINUTE = 60000;

    private ActivityController<MainFragmentActivity> mController;
    private MainFragmentActivity mActivity;
    /**
     * Uptime just after the activity is set up. Events are dated as offsets before it, so "1
     * second ago" is exact.
     */
    private long mNow;

    /** The phone's contacts: one person, Ann Smith, with the number +15550100002. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor's columns are whatever projection the app asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("+15550100002".equals(uri.getLastPathSegment())) {
                // addRow throws unless the projection has exactly two columns, so this also fixes
                // the app's lookup shape. Every other number yields an empty cursor, which means
                // no contact.
                cursor.addRow(new Object[] { "Ann Smith", 7 });
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Pairing and the contacts provider come before buildActivity, because setup() runs
        // create, start and resume at once.
        new TestPhone().pair("Legend@" + MAC);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        mController = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        mActivity = mController.get();
        // Read after setup, so events are dated against the clock as the tests begin.
        mNow = SystemClock.uptimeMillis();
    }

    @After
    public void tearDown() {
        // BackTrack keeps one MapView for the process; its onPause takes it out of this layout.
        mController.pause().stop().destroy();
    }

    private void event(long agoMillis, int type, double latitude, double longitude, float accuracy, String number) {
        // The same stamp goes into both time fields, and every event gets the same headset name
        // and zone.
        DatabaseAdapter.insertDiaryEvent(mActivity, mNow - agoMillis, type, latitude, longitude, accuracy,
                mNow - agoMillis, MAC, "Legend", 3, "Europe/Zurich", number);
    }

    private static void tap(View view, float x, float y) {
        // Down and up at one point 80 ms apart make a tap rather than a long press. Coordinates
        // are relative to the view.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the home screen's BackTrack button and waits for the fly-over and pin drop. */
    private void openBackTrack() {
        tap(mActivity.findViewById(R.id.screen_1_5_home_breadcrumb_trail_button), 5, 5);
        // Advances the simulated clock by one second so posted animations and the fragment change
        // finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private MapView map() {
        // The MapView has no id, so it is found as the first child of the container holding the
        // pin placeholder.
        return (MapView) ((ViewGroup) mActivity.findViewById(R.id.screen_5_backtrack_PinStuntDouble).getParent()).getChildAt(0);
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.screen_5_backtrack_event_list);
    }

    private String row(int position) {
        View row = list().getChildAt(position);
        TextView details = (TextView) row.findViewById(R.id.screen_5_details);
        // Joins name, details and time with "|". Details count only when visible, so "Headset
        // connected||1 second ago" means no details were shown.
        return ((TextView) row.findViewById(R.id.screen_5_event_name)).getText() + "|"
                + (details.getVisibility() == View.VISIBLE ? details.getText() : "") + "|"
                + ((TextView) row.findViewById(R.id.screen_5_time)).getText();
    }

    /** Draws the map into the bitmap and returns the texts drawn on it. */
    private List<String> draw(Bitmap bitmap) {
        final List<String> texts = new ArrayList<String>();
        // A Canvas subclass records every drawText call while still drawing it. The returned list
        // therefore holds exactly the texts the map painted, and is empty when no bubble is shown.
        map().draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    @Test
    public void backTrackWithoutEventsShowsDialog8() {
        // The database is empty, so opening BackTrack shows the dialog instead of the screen.
        openBackTrack();

        assertEquals("No BackTrack events", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_generic_Heading)).getText().toString());
        // The app stays on the home screen behind the dialog.
        assertTrue(mActivity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void listsTheLastSixEventsWithTimeAgoAndCaller() {
        // Seven events are written and only six are expected. The oldest, three days back, is the
        // one left out.
        event(3 * 24 * 60 * MINUTE, 9, 47.1, 8.1, 30, "");
        event(2 * 24 * 60 * MINUTE, 10, 47.2, 8.2, 30, "");
        event(60 * MINUTE, 1, 47.3, 8.3, 30, "+15550100002");
        event(59 * MINUTE + 59000, 3, 47.4, 8.4, 30, "+15550100009");
        event(MINUTE, 1, 47.5, 8.5, 30, "PRIVATE NUMBER");
        event(59000, 10, 47.6, 8.6, 30, "");
        event(1000, 9, 47.7, 8.7, 30, "");
        openBackTrack();

        assertTrue(mActivity.getCurrentFragment() instanceof BacktrackFragment);
        // Rows run newest first, from 1000 ms ago down to two days ago.
        assertEquals(6, list().getCount());
        // 1000 ms is under a minute, so the text is "1 second ago".
        assertEquals("Headset connected||1 second ago", row(0));
        assertEquals("Headset disconnected||59 seconds ago", row(1));
        // Exactly MINUTE is not under a minute, so it already reads "1 minute". A withheld caller
        // is shown as Unknown number.
        assertEquals("Incoming call with headset|Unknown number|1 minute ago", row(2));
        // 59 minutes 59 seconds truncates to 59 minutes. A number not found in Contacts is shown
        // formatted.
        assertEquals("Outgoing call with headset|+1-555-010-0009|59 minutes ago", row(3));
        // The one number known to Contacts shows the contact's name.
        assertEquals("Incoming call with headset|Ann Smith|1 hour ago", row(4));
        assertEquals("Headset disconnected||2 days ago", row(5));
    }

    /**
     * The map is centred on the place, the pin stands on the centre, the circle's radius is the
     * accuracy in the map's pixels there, and the zoom is the nearest at which the circle fits.
     */
    private void assertPinAndCircleAtCentre(double latitude, double longitude, float accuracy) {
        MapView map = map();
        // GeoPoint holds microdegrees, so 47.5 becomes 47500000. The two points are compared
        // through their strings.
        assertEquals(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)).toString(), map.getMapCenter().toString());
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        draw(bitmap);
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        Bitmap pin = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_backtrak_large);
        // The pin is drawn with its bottom centre on the map centre, so a pixel 8 px above its tip
        // must match the same spot in the pin image.
        assertEquals(pin.getPixel(pin.getWidth() / 2, pin.getHeight() - 8), bitmap.getPixel(x, y - 8));

        int radius = 0;
        // Walks right from the centre until a pixel matches the top-left corner, which is taken as
        // bare map.
        while (bitmap.getPixel(x + radius + 1, y) != bitmap.getPixel(0, 0)) {
            radius++;
        }
        // Web Mercator scale: equator length times cos(latitude) over 256·2^zoom pixels. At 47.5°
        // and zoom 15 that is about 3.23 m per pixel, so 20 m is about 6.2 px.
        double metresPerPixel = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude)) / (256 << map.getZoomLevel());
        // Three pixels of slack cover anti-aliasing at the circle's edge.
        assertEquals(accuracy / metresPerPixel, radius, 3);
        float room = 0.9f * Math.min(map.getWidth(), map.getHeight());
        // The diameter must fit in 90% of the smaller side, while the next zoom's doubled diameter
        // must not, unless zoom 18 is reached. With a 400 px side the room is 360, so r must lie
        // in (90, 180].
        assertTrue(2 * radius <= room && (4 * radius > room || map.getZoomLevel() == 18));
    }

    @Test
    public void mapShowsTheSelectedEventsPinAndCircleZoomedToFit() {
        // The newest event is selected when BackTrack opens, so its 20 m circle is checked first.
        event(MINUTE, 9, 47.5, 8.5, 20, "");
        event(2 * MINUTE, 10, 46.2, 6.1, 2000, "");
        openBackTrack();
        assertPinAndCircleAtCentre(47.5, 8.5, 20);
        int zoom = map().getZoomLevel();

        // Row 1 is the older event, whose 2000 m circle needs a wider view.
        list().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPinAndCircleAtCentre(46.2, 6.1, 2000);
        // The larger circle has to force a lower zoom level than the 20 m one.
        assertTrue(map().getZoomLevel() < zoom);
    }

    @Test
    public void tappingThePinTogglesTheBubble() {
        event(2 * MINUTE, 10, 47.5, 8.5, 20, "");
        openBackTrack();
        MapView map = map();
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // The pin is hit-tested where it was last drawn, as on the screen.
        assertEquals("[]", draw(bitmap).toString());

        // Tapping 10 px above the centre lands on the pin's body, which opens the bubble.
        tap(map, map.getWidth() / 2, map.getHeight() / 2 - 10);
        // The bubble draws two texts: the event's local time and its name.
        assertEquals("[12:58AM CET; January 1, 1970, Headset disconnected]", draw(bitmap).toString());

        // A tap away from the pin closes the bubble again.
        tap(map, 5, 5);
        assertEquals("[]", draw(bitmap).toString());
    }

    @Test
    public void aPinWithoutItsCircleFollowsThePannedMap() {
        event(2 * MINUTE, 10, 47.5, 8.5, 20, "");
        openBackTrack();
        MapView map = map();
        // The pin's overlay sits at index 1, above the overlay at index 0.
        MarkerOverlay marker = (MarkerOverlay) map.getOverlays().get(1);
        // With the circle hidden, the pin alone has to follow the panning.
        marker.setCircleVisible(false);
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        // Panned so that the pin's place is 100 px right of the centre.
        map.getController().animateTo(map.getProjection().fromPixels(x - 100, y));
        // The point that was at the centre becomes the new centre's left neighbour, so the pin's
        // place is now 100 px right.
        x += 100;
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        draw(bitmap);

        Bitmap pin = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_backtrak_large);
        // The pin is drawn at its new screen position, not at the map centre.
        assertEquals(pin.getPixel(pin.getWidth() / 2, pin.getHeight() - 8), bitmap.getPixel(x, y - 8));
        // The pin is also hit-tested at its new screen position.
        tap(map, x, y - 10);
        assertEquals("[12:58AM CET; January 1, 1970, Headset disconnected]", draw(bitmap).toString());
    }

    @Test
    public void unknownPlaceShowsNoLocationAndDialog12OnlyWithProvidersOff() {
        // Latitude, longitude and accuracy all zero count as no recorded place. This event is the
        // newest, so it is selected first.
        event(MINUTE, 9, 0, 0, 0, "");
        event(2 * MINUTE, 10, 47.5, 8.5, 20, "");
        openBackTrack();
        View noLocation = mActivity.findViewById(R.id.screen_5_backtrack_NoLocationRecordedUiElements);
        assertEquals(View.VISIBLE, noLocation.getVisibility());
        // While the location providers are on, the missing place shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Selecting the located event hides the no-location elements and brings back the pin and
        // circle.
        list().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, noLocation.getVisibility());
        assertPinAndCircleAtCentre(47.5, 8.5, 20);

        mActivity.onBackPressed();
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network off, reopening BackTrack with an unlocated event has to show
        // the location dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        openBackTrack();
        assertEquals("Location is off", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_generic_Heading)).getText().toString());
        // The view is looked up again because BackTrack was reopened after going back.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.screen_5_backtrack_NoLocationRecordedUiElements).getVisibility());
    }

    @Test
    public void foundAndNotFoundLeaveBackTrack() {
        event(MINUTE, 9, 47.5, 8.5, 20, "");
        openBackTrack();
        // NotFound leads to its own screen.
        mActivity.findViewById(R.id.screen_5_backtrack_NotFound).performClick();
        // Idling without a duration only runs tasks already due, which is enough for the fragment
        // change here.
        ShadowLooper.idleMainLooper();
        assertTrue(mActivity.getCurrentFragment() instanceof NotFoundViaBackTrackFragment);

        mActivity.onBackPressed();
        // Going back replays the BackTrack animations, so a full second passes before the next
        // button is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mActivity.findViewById(R.id.screen_5_backtrack_FoundIt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(mActivity.getCurrentFragment() instanceof FoundViaBackTrackFragment);
    }
}
