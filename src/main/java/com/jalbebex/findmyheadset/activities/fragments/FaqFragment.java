/*
 * Shows the bundled FAQ HTML pages in a WebView and keeps the user's place in them across pauses:
 * the last visited URL, the WebView history and the start page's scroll position. onResume
 * restores that state and installs a WebViewClient; its onPageStarted tracks mLastVisitedUrl, and
 * its onPageFinished changes the action bar title and slides the page in from the side that
 * matches the direction of travel. The two flags mFirstUrlAfterResuming and
 * mWentBackThroughHistoryByPressingBackButton are set by onResume and goBackOnePage and used up by
 * the next onPageFinished. The static helpers reset or preset the persisted state before the
 * fragment is next shown, and swipes go to the same back and forward logic.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragment;
import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.gestures.SwipeListener;
import com.jalbebex.findmyheadset.utilities.gestures.SwipeNavigated;
import com.jalbebex.findmyheadset.utilities.gui.FaqWebViewHistoryHolder;
import com.jalbebex.findmyheadset.utilities.gui.FaqWebViewPersistence;
import com.jalbebex.findmyheadset.utilities.gui.JavaScriptInterface;
import com.jalbebex.findmyheadset.utilities.gui.PostRetried;
import com.jalbebex.findmyheadset.utilities.gui.ViewUtils;

@SuppressLint("SetJavaScriptEnabled")
public class FaqFragment extends BaseFragment implements SwipeNavigated
{

    public static final String TAG = LogUtilities.getGlobalTagPrefix() + FaqFragment.class.getSimpleName();
    private WebView mWebView;

    /**
     * Passed to Animation.setDuration, so it is in milliseconds, and it replaces whatever duration
     * the animation resources declare.
     */
    private static final long ANIMATION_DURATION = 100;
    private ViewGroup mWebViewHolder;

    /**
     * Set on every page start and saved in onPause; on resume it is read back and, when no history
     * was saved, it becomes the page that gets loaded.
     */
    private String mLastVisitedUrl;
    /**
     * True from onResume until the first onPageFinished, so the restoring load gets no slide
     * animation and no title change.
     */
    private boolean mFirstUrlAfterResuming;
    /**
     * Set by goBackOnePage and cleared by the next onPageFinished, so it describes exactly one
     * page load; it picks the slide direction and decides whether history is cleared on reaching
     * the start page.
     */
    private boolean mWentBackThroughHistoryByPressingBackButton;

    /**
     * Fed from the WebView's touch listener; a SwipeListener turns flings into swipeLeft and
     * swipeRight calls on this fragment.
     */
    protected GestureDetector mSwipeGestureDetector;

    /**
     * WebView URL prefix for HTML files packed in the app's assets folder.
     */
    public static final String BASE_URL = "file:///android_asset/html/";
    public static final String STARTING_PAGE_URL = BASE_URL + "List.html";
    public static final String JALBEBEX_URL = "http://www.headset-vendor.example/us/category/mobile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.screen_13_faq, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This fragment is passed as the SwipeNavigated target, so recognized swipes end up in
        // swipeRight and swipeLeft below.
        final SwipeListener flingListener = new SwipeListener(getActivity(), this);
        mSwipeGestureDetector = new GestureDetector(getActivity(), flingListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The views are looked up again on every resume, so mWebView stays null until the first
        // onResume; goBackOnePage and swipeLeft check for that.
        mWebView = (WebView) getActivity().findViewById(R.id.screen_13_faq_WebView);
        mWebViewHolder = (ViewGroup) getActivity().findViewById(R.id.screen_13_faq_WebViewHolderLayout);

        // Both flags are reset so the load started by restoreWebHistory below counts as a restore
        // and not as navigation.
        mFirstUrlAfterResuming = true;
        mWentBackThroughHistoryByPressingBackButton = false;
        // Must be read before restoreWebHistory, whose fallback branch loads this URL.
        mLastVisitedUrl = FaqWebViewPersistence.getLastVisitedUrl(getActivity());

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes the JavaScriptInterface object to page scripts under the name it declares; it
        // only works because JavaScript was enabled just above.
        mWebView.addJavascriptInterface(new JavaScriptInterface(getActivity(), mWebView), JavaScriptInterface.CLASS_NAME_TO_BE_REFERENCED_BY_JAVASCRIPT);
        // Installed before restoreWebHistory starts a load, so the restored page already goes
        // through the client's callbacks.
        mWebView.setWebViewClient(new AnimationsWebViewClient());

        restoreWebHistory();

        ViewUtils.disableHardwareAcceleration(mWebView);

        // A color value of 0 is fully transparent ARGB, so the layout behind the WebView shows
        // through the page.
        mWebView.setBackgroundColor(0);
        
        mWebView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // The detector only watches the event; returning false lets the WebView still
                // scroll and follow link taps.
                mSwipeGestureDetector.onTouchEvent(event);
                return false;
            }
        });

    }

    @Override
    public void onPause()
    {
        super.onPause();
        mWebView.clearFocus();
        FaqWebViewPersistence.setLastVisitedUrl(getActivity(), mLastVisitedUrl);

        // Only the start page keeps a scroll position; answer pages are not restored to any
        // offset.
        if (isStartPageTheLastVisited())
        {
            saveVerticalScrollPosition();
        }

        // A fresh bundle filled by saveWebHistory, which passes it to FaqWebViewHistoryHolder,
        // where the next restoreWebHistory finds it.
        Bundle persistanceStateBundle = new Bundle();
        saveWebHistory(persistanceStateBundle);
    }

    public void saveWebHistory(Bundle outState)
    {
        mWebView.saveState(outState); // caution: can we place everything into the bundle? It returns WebBackForwardList object.
        FaqWebViewHistoryHolder.setHistory(outState);
    }

    public void restoreWebHistory()
    {
        // Saved history takes precedence over the saved URL; the reset helpers below clear the
        // history, so the next resume takes the single-URL branch.
        if (FaqWebViewHistoryHolder.isHistoryAvailable())
        {
            // History and cache are cleared before restoreState so the restored list is not mixed
            // with entries from this WebView's earlier pages.
            mWebView.clearHistory();
            clearBrowserCache();

            Bundle historyBundleToRestore = FaqWebViewHistoryHolder.getHistory();
            Log.i(TAG, "Restoring the whole history of visited URLs (after clearing it first): " + historyBundleToRestore);
            mWebView.restoreState(historyBundleToRestore);
        } else
        {
            Log.d(TAG, "Restoring just the last visited URL: (without clearing history)" + mLastVisitedUrl);
            mWebView.loadUrl(mLastVisitedUrl);
        }
    }

    /**
     * Clears the scroll position, the last URL and the history together, so the next onResume
     * finds no saved state of any kind.
     */
    public static void resetAllFaqParametersAndStartClean(Context context)
    {
        Log.d(TAG, "Resetting the FAQ web view's vertical scroll position, last visited URL, web history and came-to-answers-from-outside-faq indicator.");
        FaqWebViewPersistence.resetVerticalScrollPosition(context);
        FaqWebViewPersistence.resetLastVisitedUrl(context);
        FaqWebViewHistoryHolder.resetHistory();
    }

    /**
     * Meant to be called before the FAQ is opened: with the history cleared, the next onResume
     * takes the single-URL branch of restoreWebHistory and loads the given answer page.
     */
    public static void prepareForJumpingStraightToAnAnswerPage(Context context, String urlOfFaqAnswerPageToJumpTo)
    {
        FaqWebViewPersistence.setLastVisitedUrl(context, urlOfFaqAnswerPageToJumpTo); // otherwise Url would point to home page
        FaqWebViewHistoryHolder.resetHistory(); // delete history, as the next time we open FAQ no pages but an answer page should be opened
        FaqWebViewPersistence.resetVerticalScrollPosition(context); // not resetting this would cause scrolling on Answer page
    }

    @Override
    public String getActionBarHeading()
    {
        return getString(R.string.screen_13_faq_Title);
    }

    @Override
    public boolean isPersistentHeadsetBarVisible()
    {
        return false;
    }

    public boolean isStartPageTheLastVisited()
    {
        // Case-insensitive; a null mLastVisitedUrl gives false.
        if (STARTING_PAGE_URL.equalsIgnoreCase(mLastVisitedUrl))
        {
            return true;
        }
        return false;
    }

    /**
     * Steps back through the WebView history, skipping entries whose URL equals the page being
     * left, and returns true when it handled the back action. Example: history [Start, A, A] at
     * index 2 with mLastVisitedUrl A; index 1 is A and is skipped, index 0 is Start and differs,
     * so goBackOrForward(0 - 2) jumps back two entries.
     */
    public boolean goBackOnePage()
    {

        if (mWebView != null)
        {
            WebBackForwardList history = mWebView.copyBackForwardList();
            int indexOfPreviousPage = history.getCurrentIndex() - 1;
            // The comparison starts from the tracked URL, not from the URL of the history's
            // current entry.
            String urlOfCurrentPage = mLastVisitedUrl; 
            while (indexOfPreviousPage >= 0)
            {

                String urlOfPreviousPage = history.getItemAtIndex(indexOfPreviousPage).getUrl();

                boolean isPreviousPageTheSameAsCurrent = false;
                // With no tracked URL, nothing counts as a duplicate, so the first earlier entry
                // is taken.
                if (urlOfCurrentPage != null)
                {
                    isPreviousPageTheSameAsCurrent = urlOfCurrentPage.equals(urlOfPreviousPage);
                }
                
                if (!isPreviousPageTheSameAsCurrent)
                {
                    Log.d(TAG, "Going back through history to Url: " + urlOfPreviousPage);
                    // Back to the first differing entry, past the skipped duplicates.
                    mWebView.goBackOrForward(indexOfPreviousPage - history.getCurrentIndex());
                    mWentBackThroughHistoryByPressingBackButton = true;
                    return true; // event was taken.
                    
                } else
                {
                    Log.w(TAG, "The previous page contains the same URL as current page. Skipping it! The Url of current: " + urlOfCurrentPage);
                    // The skipped entry becomes the new reference, so a run of identical URLs is
                    // skipped as a whole.
                    urlOfCurrentPage = urlOfPreviousPage;
                    indexOfPreviousPage--;
                }

            }
            
            // If the code went so far the history is empty after so many "bad" entries found
            boolean isOnStartPage = STARTING_PAGE_URL.equals(urlOfCurrentPage);
            // urlOfCurrentPage now holds the oldest URL examined, or mLastVisitedUrl when there
            // were no earlier entries; this exact-case check decides between leaving the FAQ and
            // rebuilding the history.
            if (isOnStartPage)
            {
                Log.d(TAG, "Cannot go back through history, we are on FAQ Start page. Closing FAQ fragment.");
                return false; // so pass the event further
            } else 
            {
                // we are on Answer page but had the history unexpectedly cleared, so we load the start page artificially.
                Log.w(TAG, "We are on an FAQ Answer page, but somehow lost history. Artificially loading start page.");
                loadStartPage();
                // Treating this load as forward navigation makes onPageFinished clear the history
                // on reaching the start page, so that page becomes the root for later back
                // presses.
                mWentBackThroughHistoryByPressingBackButton = false;
                return true;
            }
        }
        
        // Reached before the first onResume has looked up the WebView.
        Log.e(TAG, "Cannot go back through history, webView is null!");        
        return false; // so pass the event further      
    }

    public void loadStartPage()
    {
        mWebView.loadUrl(STARTING_PAGE_URL);
    }

    /**
     * @return the title string for FAQ Html pages that are not the FAQ Start
     *         page, such as all those answer pages.
     */
    private String getActionBarHeadingForChildrenHtmls()
    {
        return getString(R.string.screen_13_1_faq_answer_Title);
    }

    /**
     * Reads the WebView's current scroll offset; callers only save it while the start page is
     * still the tracked page.
     */
    private void saveVerticalScrollPosition()
    {
        final int scrollY = mWebView.getScrollY();
        Log.v(TAG, "Memorizing the scroll position of FAQ Start page after leaving it: " + scrollY);
        FaqWebViewPersistence.setVerticalScrollPosition(getActivity(), scrollY);
    }

    private void clearBrowserCache()
    {
        // false clears only the in-memory cache and keeps the cache files on disk.
        mWebView.clearCache(false);
        mWebView.destroyDrawingCache();
    }

    /**
     * An inner class, so page callbacks can read and update the fragment's flags and views
     * directly.
     */
    private class AnimationsWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {

            Log.v(TAG, "Finished loading url: " + url + ". First url after resuming? " + mFirstUrlAfterResuming);
            
            final boolean isOnStartPage = url.equalsIgnoreCase(STARTING_PAGE_URL);
            // The flag is copied and then cleared at once, so it affects only this page load.
            final boolean gotHereByBackButtonPress = mWentBackThroughHistoryByPressingBackButton;

            mWentBackThroughHistoryByPressingBackButton = false; // next time we do not know how we got there
            if (mFirstUrlAfterResuming)
            {
                mFirstUrlAfterResuming = false;
                                
                if (isOnStartPage)
                {
                    Log.i(TAG, "Start page for the first time after resuming.");
                    // Only the start page gets a restored offset on the first load after a resume;
                    // other pages show at the top with no animation.
                    scrollToSavedPosition(mWebView);
                }
            } else
            {
                // any other page load than initially after resuming needs animation and title change.
                
                if (isOnStartPage)
                {
                    setTheActionBarHeading(getActionBarHeading());
                    String reason = "";
                    if (gotHereByBackButtonPress)
                    {
                        reason = "Returning to FAQ Start page. Got here by BACK button press (or swipe).";
                    } else
                    {
                        reason = "Returning to FAQ Start page. Got here pressing the FAQ link. Clearing history "
                                + "(in order not to go to the previous FAQ Answer if BACK is pressed)";
                        
                        // Reached through a link rather than through back, so history is dropped;
                        // a later goBackOnePage then finds no earlier entry and returns false from
                        // the start page.
                        view.clearHistory();                          
                    }
                    
                    Log.i(TAG, reason);
                    
                    clearBrowserCache();
                    // true attaches a listener that restores the saved scroll position when the
                    // animation starts and clears the cache when it ends.
                    animateWipeRight(true);
                    
                } else
                {
                    // this is any other FAQ page
                    setTheActionBarHeading(getActionBarHeadingForChildrenHtmls());

                    // Going back slides the page in from the left, and a forward link slides it in
                    // from the right.
                    if (gotHereByBackButtonPress)
                    {
                        animateWipeRight(false);
                    } else
                    {
                        animateWipeLeft(false);
                    }
                }
            }

            super.onPageFinished(view, url);
        } // end of onPageFinished
        

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // mLastVisitedUrl still holds the previous page here, so this saves the start page's
            // scroll position as it is being left, before the new URL replaces it.
            if (isStartPageTheLastVisited() && !STARTING_PAGE_URL.equalsIgnoreCase(url))
            {
                saveVerticalScrollPosition();
            }
            
            mLastVisitedUrl = url;
        }
        
        
        /**
         * Slides the holder layout, not the WebView itself, in from the right; with true it also
         * attaches the same scroll-restore and cache-clear listener as animateWipeRight.
         */
        private void animateWipeLeft(boolean isForAnimatingStartPage)
        {
            final Animation animation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fly_in_from_right);
            animation.setDuration(ANIMATION_DURATION);
            if (isForAnimatingStartPage)
            {
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation startedAnimation)
                    {
                        scrollToSavedPosition(mWebView);
                    }
        
                    public void onAnimationRepeat(Animation repeatedAnimation)
                    {
                    }
        
                    public void onAnimationEnd(Animation endedAnimation)
                    {
                        clearBrowserCache();
                    }
                });
            }
            mWebViewHolder.startAnimation(animation);
        }
        private void animateWipeRight(boolean isForAnimatingStartPage)
        {
            final Animation animation = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.fly_in_from_left);
            animation.setDuration(ANIMATION_DURATION);
            if (isForAnimatingStartPage)
            {
                animation.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation startedAnimation)
                    {
                        scrollToSavedPosition(mWebView);
                    }

                    public void onAnimationRepeat(Animation repeatedAnimation)
                    {
                    }

                    public void onAnimationEnd(Animation endedAnimation)
                    {
                        clearBrowserCache();
                    }
                });
            }
            mWebViewHolder.startAnimation(animation);
        }       
        
        /**
         * The scroll is posted through PostRetried on the WebView instead of running at once, and
         * the runnable checks mLastVisitedUrl again when it runs, so nothing scrolls if another
         * page started loading in the meantime.
         */
        public void scrollToSavedPosition(final WebView myWebView)
        {
            final Runnable scrollingRunnable = new Runnable()
            {
                public void run()
                {
                    if (STARTING_PAGE_URL.equals(mLastVisitedUrl))
                    {                
                        int verticalScroll = FaqWebViewPersistence.getVerticalScrollPosition(getActivity());
                        Log.v(TAG, "Vertically scroll FAQ Start page to: " + verticalScroll);
                        
                        // Focus is requested before scrolling because onPause cleared it.
                        mWebView.requestFocus();
                        mWebView.scrollTo(0, verticalScroll);
                    }
                }
            };

            PostRetried.post(mWebView, scrollingRunnable);
        }
    }

    @Override
    public void swipeRight()
    {
        // The result is ignored, so on the start page a swipe does nothing, while the back button
        // can close the FAQ in that case.
        goBackOnePage();
    }

    @Override
    public void swipeLeft()
    {
        // mWebView is null before the first onResume, and canGoForward prevents a forward call
        // with no later entry.
        if (mWebView != null && mWebView.canGoForward())
        {
            mWebView.goForward();
        }
    }

}
