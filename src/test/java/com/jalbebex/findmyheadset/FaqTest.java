/*
 * Tests the FAQ's WebView pages and the Not found screens on a MainFragmentActivity with a
 * connected headset. Engine replaces Robolectric's WebView shadow, so loads, back, forward and
 * clearHistory keep a history and report each shown page to the WebViewClient on the main looper,
 * which is what the heading checks rely on. Links are found by scanning the bundled HTML for
 * javascript:Android calls, then invoking the matching method on the registered JavaScript
 * interface as the page would. Each step idles the main looper so posted work has run before the
 * page and heading are checked.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbebex.findmyheadset.activities.MainFragmentActivity;
import com.jalbebex.findmyheadset.activities.fragments.FaqFragment;
import com.jalbebex.findmyheadset.activities.fragments.HomeFragment;
import com.jalbebex.findmyheadset.activities.fragments.NotFoundViaBackTrackFragment;
import com.jalbebex.findmyheadset.activities.fragments.NotFoundViaSendToneFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The FAQ's bundled pages, their links through the page object "Android", Back through
 * the page history and swipes; and Not found's answers, which open FAQ pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaqTest.Engine.class)
public class FaqTest {
    private static final String BASE = "file:///android_asset/html/";
    /**
     * Matches javascript:Android.method() or .method('arg'); group 1 is the method name and group
     * 3 the argument, which is null when the call has none.
     */
    private static final Pattern LINK = Pattern.compile("javascript:Android\\.(\\w+)\\(('([^']*)')?\\)");
    private MainFragmentActivity mActivity;

    /**
     * ShadowWebView with what a WebView's engine does on navigation: a loaded page goes into the
     * history, goBackOrForward moves through it step by step, clearHistory keeps the current page,
     * and each page shown is reported to the client.
     */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // super records the URL as current; the explicit push also makes it a history entry
            // that goBack can return to.
            super.loadUrl(url);
            pushEntryToHistory(url);
            reportShown();
        }

        @Implementation
        @Override
        protected void goBack() {
            super.goBack();
            reportShown();
        }

        @Implementation
        @Override
        protected void goBackOrForward(int steps) {
            // Negative steps go back one at a time and positive ones forward, and the page shown
            // is reported once at the end, not once per step.
            for (; steps < 0; steps++) {
                super.goBack();
            }
            for (; steps > 0; steps--) {
                super.goForward();
            }
            reportShown();
        }

        @Implementation
        @Override
        protected void goForward() {
            super.goForward();
            reportShown();
        }

        @Implementation
        @Override
        protected void clearHistory() {
            // The current URL is read before clearing and pushed back, so the history holds just
            // the page being shown.
            String current = getUrl();
            super.clearHistory();
            pushEntryToHistory(current);
        }

        private void reportShown() {
            final String url = getUrl();
            // Posted rather than called directly, so the client learns of the page only when the
            // main looper is idled; started and finished are delivered back to back.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    WebViewClient client = getWebViewClient();
                    client.onPageStarted((WebView) realView, url, null);
                    client.onPageFinished((WebView) realView, url);
                }
            });
        }
    }

    @Before
    public void setUp() {
        TestPhone phone = new TestPhone();
        phone.connect(phone.pair("Voyager Legend@00:11:22:33:44:55"));
        mActivity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    private void tap(int id) {
        mActivity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        mActivity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private WebView webView() {
        return (WebView) mActivity.findViewById(R.id.screen_13_faq_WebView);
    }

    /** The page the WebView shows, without the asset folder. */
    private String page() {
        return webView().getUrl().replace(BASE, "");
    }

    private String heading() {
        return ((TextView) mActivity.findViewById(R.id.actionbar_heading)).getText().toString();
    }

    private static String asset(String page) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("html/" + page);
        try {
            // The \A delimiter makes the Scanner return the whole stream as one token; open throws
            // for a missing asset, which other tests use as an existence check.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** The javascript: links of a bundled page, as "method" or "method:argument". */
    private static List<String> links(String page) throws Exception {
        List<String> links = new ArrayList<String>();
        Matcher matcher = LINK.matcher(asset(page));
        while (matcher.find()) {
            links.add(matcher.group(1) + (matcher.group(3) == null ? "" : ":" + matcher.group(3)));
        }
        return links;
    }

    /** Taps the link of the shown page that calls the given method (and argument). */
    private void tapLink(String link) throws Exception {
        // The link must appear in the shown page's HTML, so a test can only tap a call the page
        // really offers.
        assertTrue(page() + " has " + link, links(page()).contains(link));
        Object android = shadowOf(webView()).getJavascriptInterface("Android");
        String[] parts = link.split(":");
        // The number of parts chooses the overload: one part looks up the no-argument method, two
        // parts the one taking a single String.
        Method method = parts.length == 1 ? android.getClass().getMethod(parts[0])
                : android.getClass().getMethod(parts[0], String.class);
        // Page script can reach only methods annotated @JavascriptInterface, so the test requires
        // the annotation too.
        assertNotNull("callable from the page", method.getAnnotation(JavascriptInterface.class));
        if (parts.length == 1) {
            method.invoke(android);
        } else {
            method.invoke(android, parts[1]);
        }
        // Idled 100 ms ahead so work the link method posts with a short delay has run before the
        // test reads the page.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void swipe(float fromX, float toX) {
        // Down, a midpoint move and up, 20 ms apart on one horizontal line; left to right (100 to
        // 400) is expected to go back, and right to left forward.
        long down = SystemClock.uptimeMillis();
        webView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        webView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        webView().dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    private void openNotFoundRow(Class<?> notFound, int row) {
        // The Not found fragment is shown anew for each row, since the previous row left it for
        // the FAQ.
        mActivity.doFragmentTransaction(notFound);
        ShadowLooper.idleMainLooper();
        shadowOf((ListView) mActivity.findViewById(android.R.id.list)).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startPageLinksOpenAnswersAndBackWalksThroughTheHistory() throws Exception {
        tap(R.id.actionbar_menu_FaqButton);
        assertEquals("List.html", page());
        assertEquals("FAQ", heading());

        tapLink("goToLinkDelayed:SendTone_3.html");
        assertEquals("SendTone_3.html", page());
        assertEquals("Answer", heading());
        back();
        assertEquals("List.html", page());
        assertEquals("FAQ", heading());
        tapLink("goToLinkDelayed:BackTrack_2.html");
        assertEquals("BackTrack_2.html", page());
        back();
        // The first Back returns from the answer to the start page, and this second one leaves the
        // FAQ.
        back();
        assertTrue("Back on the start page leaves the FAQ", mActivity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void theStartPageLinkOfAnAnswerClearsTheHistory() throws Exception {
        tap(R.id.actionbar_menu_FaqButton);
        tapLink("goToLinkDelayed:SendTone_5.html");
        // The answer's link to the start page clears the history, so a single Back then leaves the
        // FAQ instead of returning to the answer.
        tapLink("goToLinkDelayed:List.html");
        assertEquals("List.html", page());
        assertEquals("FAQ", heading());
        back();
        assertTrue(mActivity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void swipesGoBackAndForwardButNeverCloseTheFaq() throws Exception {
        tap(R.id.actionbar_menu_FaqButton);
        tapLink("goToLinkDelayed:SendTone_1.html");
        swipe(100, 400);
        assertEquals("List.html", page());
        swipe(400, 100);
        assertEquals("SendTone_1.html", page());
        assertEquals("Answer", heading());
        swipe(100, 400);
        // A back swipe on the start page finds no earlier page and stays there; unlike Back,
        // swipes never leave the FAQ.
        swipe(100, 400);
        assertEquals("List.html", page());
        assertTrue(mActivity.getCurrentFragment() instanceof FaqFragment);
    }

    @Test
    public void everyLinkReachesABundledPageOrItsSettingsOrWebSite() throws Exception {
        // Every goToLinkDelayed target across all bundled pages must exist, since asset throws for
        // a missing one.
        for (String page : RuntimeEnvironment.getApplication().getAssets().list("html")) {
            for (String link : links(page)) {
                if (link.startsWith("goToLinkDelayed:")) {
                    asset(link.substring("goToLinkDelayed:".length()));
                }
            }
        }
        tap(R.id.actionbar_menu_FaqButton);
        tapLink("goToBluetoothSettingsDelayed");
        // These two links start other activities and must leave the page shown unchanged.
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
        tapLink("goToJalbebexWebSiteDelayed");
        Intent site = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertTrue(site.getDataString().startsWith("http://"));
        assertEquals("List.html", page());
    }

    @Test
    public void notFoundListsItsAnswersAndEachOpensItsFaqPage() throws Exception {
        String[] sendTone = {"SendTone_1.html", "SendTone_3.html", "SendTone_5.html", "List.html"};
        String[] backTrack = {"BackTrack_1.html", "BackTrack_2.html", "BackTrack_5.html", "BackTrack_6.html", "List.html"};
        // Each Not found fragment is paired with the pages its list rows should open, in row
        // order; the last row opens the start page.
        Object[][] cases = {{NotFoundViaSendToneFragment.class, sendTone}, {NotFoundViaBackTrackFragment.class, backTrack}};
        for (Object[] notFound : cases) {
            String[] pages = (String[]) notFound[1];
            mActivity.doFragmentTransaction((Class<?>) notFound[0]);
            ShadowLooper.idleMainLooper();
            assertEquals(pages.length, ((ListView) mActivity.findViewById(android.R.id.list)).getAdapter().getCount());
            for (int row = 0; row < pages.length; row++) {
                openNotFoundRow((Class<?>) notFound[0], row);
                assertEquals(pages[row], page());
                // Loading the asset as well proves the page is bundled.
                asset(page());
                // The home button leaves the FAQ before the next row is tried.
                tap(R.id.actionbar_HomeButtonLayout);
            }
        }
    }

    @Test
    public void anAnswerOpenedFromNotFoundGoesBackToTheStartPageThenToNotFound() {
        // Row 1 opens SendTone_3.html directly, yet Back goes first to the start page and only
        // then to Not found.
        openNotFoundRow(NotFoundViaSendToneFragment.class, 1);
        back();
        assertEquals("List.html", page());
        assertEquals("FAQ", heading());
        back();
        assertTrue(mActivity.getCurrentFragment() instanceof NotFoundViaSendToneFragment);
    }

    @Test
    public void theFaqKeepsItsPageWhileAwayAndTheMenuReturnsToTheStartPage() throws Exception {
        tap(R.id.actionbar_menu_FaqButton);
        tapLink("goToLinkDelayed:BackTrack_6.html");
        // About takes the app away from the FAQ while an answer is shown; Back returns to that
        // same answer, whereas the menu's FAQ button resets to the start page.
        tap(R.id.actionbar_menu_AboutButton);
        back();
        assertEquals("BackTrack_6.html", page());
        tap(R.id.actionbar_menu_FaqButton);
        assertEquals("List.html", page());
        assertEquals("FAQ", heading());
    }
}
