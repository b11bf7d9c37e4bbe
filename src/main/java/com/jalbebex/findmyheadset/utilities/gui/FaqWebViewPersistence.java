/*
 * Stores the FAQ WebView's last URL and vertical scroll offset through the shared
 * PersistenceInterface, so the page can be reopened without WebView.restoreState. Each value has a
 * getter with a fallback, a setter, and a reset that removes the key so the next read returns the
 * fallback again.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.content.Context;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterface;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceInterfaceFactory;
import com.jalbebex.findmyheadset.utilities.preferences.PersistenceKeys;

/**
 * In anticipation to APIs where WebView.restoreState doesn't work, we persist
 * the last visited URL.
 *
 */
public class FaqWebViewPersistence {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "FaqWebViewPersistence";

    /**
     * The field is package-private and non-final, so other code in this package can swap the
     * backend. Every method reads it at call time.
     */
    static PersistenceInterface sPersistence = PersistenceInterfaceFactory.get();

    public static String getLastVisitedUrl( Context c ) {
        // With no stored URL, this returns the FAQ list page from the app's assets.
        return sPersistence.getString( c, PersistenceKeys.LAST_VISITED_URL, "file:///android_asset/html/List.html" );
    }
    public static void setLastVisitedUrl( Context c, String lastVisitedUrl ) {
        sPersistence.putString( c, PersistenceKeys.LAST_VISITED_URL, lastVisitedUrl );
    }
    public static void resetLastVisitedUrl( Context c ) {
        sPersistence.remove( c, PersistenceKeys.LAST_VISITED_URL );
    }

    public static int getVerticalScrollPosition( Context c ) {
        // Defaults to 0, the top of the page.
        return sPersistence.getInt( c, PersistenceKeys.FAQ_WEB_VIEW_VERTICAL_SCROLL_POSITION, 0 );
    }
    public static void setVerticalScrollPosition( Context c, int verticalScrollPosition ) {
        sPersistence.putInt( c, PersistenceKeys.FAQ_WEB_VIEW_VERTICAL_SCROLL_POSITION, verticalScrollPosition );
    }
    public static void resetVerticalScrollPosition( Context c ) {
        sPersistence.remove( c, PersistenceKeys.FAQ_WEB_VIEW_VERTICAL_SCROLL_POSITION );
    }
}
