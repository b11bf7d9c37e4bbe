/*
 * Exposes methods that pages in a WebView can call from JavaScript. Each public
 * @JavascriptInterface method checks its references, then posts a runnable to the WebView through
 * PostRetried with a 20 ms delay. The runnable opens an external web page, the system Bluetooth
 * settings, or another bundled HTML page. Posting to the view moves the work from the thread that
 * runs JavaScript bridge calls onto the view's UI thread.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

/**
 * Java class called by Java Script from our HTML pages
 *
 */
public class JavaScriptInterface {
    /**
     * Page scripts must use this same name to reach the methods if the object is added to the
     * WebView under this constant.
     */
    public static final String CLASS_NAME_TO_BE_REFERENCED_BY_JAVASCRIPT = "Android";

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "JavaScriptInterface";

    /**
     * Delay in milliseconds before the posted action runs.
     */
    private static final long DELAY_FOR_PRESSED_LINK_STATE = 20L;

    private Activity mActivity;
    private WebView mWebView;

    public JavaScriptInterface( Activity activity, WebView webView ) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void goToJalbebexWebSiteDelayed() {
        if( mActivity != null && mWebView != null ) {
            PostRetried.postDelayed( mWebView, new Runnable (){
                @Override
                public void run() {
                    goToJalbebexWebSite();
                }
            }, DELAY_FOR_PRESSED_LINK_STATE );
        }
        else {
            Log.w( TAG, "mActivity == null or mWebView == null" );
        }
    }

    @JavascriptInterface
    public void goToBluetoothSettingsDelayed() {
        if( mActivity != null && mWebView != null ) {
            PostRetried.postDelayed( mWebView, new Runnable(){
                @Override
                public void run() {
                    goToBluetoothSettings();
                }
            }, DELAY_FOR_PRESSED_LINK_STATE );
        }
        else {
            Log.w( TAG, "mActivity == null or mWebView == null" );
        }
    }

    /**
     * shortenedUrl is final so the anonymous Runnable can capture it. The runnable runs later on
     * the UI thread, not during the JavaScript call.
     */
    @JavascriptInterface
    public void goToLinkDelayed( final String shortenedUrl ) {
        if( mActivity != null && mWebView != null ) {
            PostRetried.postDelayed( mWebView, new Runnable(){
                @Override
                public void run() {
                    goToLink( shortenedUrl );
                }
            }, DELAY_FOR_PRESSED_LINK_STATE );
        }
        else {
            Log.w( TAG, "mActivity == null or mWebView == null" );
        }
    }

    /**
     * Hands an ACTION_VIEW intent for a web address to the system, so the page opens in an
     * external browser rather than in this WebView.
     */
    private void goToJalbebexWebSite() {
        if( mActivity != null ) {
            Log.i( TAG, "Going straight to Headsetco web site in external browser from internal FAQ Html" );
            mActivity.startActivity( new Intent( Intent.ACTION_VIEW,
                                                 Uri.parse("http://www.headsetco.example/us/category/mobile") ) );
        }
        else {
            Log.w( TAG, "mActivity == null" );
        }
    }

    private void goToBluetoothSettings() {
        if( mActivity != null ) {
            Log.i( TAG, "Going straight to Bluetooth Settings from internal FAQ Html" );
            mActivity.startActivity( new Intent( android.provider.Settings.ACTION_BLUETOOTH_SETTINGS ) );
        }
        else {
            Log.w( TAG, "mActivity == null" );
        }
    }

    private void goToLink( String shortenedUrl ) {
        if( mActivity != null ) {
            // The argument is a path relative to the bundled html folder, e.g. "faq2.html" becomes
            // html/faq2.html under the assets, loaded in this same WebView.
            String urlToOpenInsideApp = "file:///android_asset/html/" + shortenedUrl;
            Log.d( TAG, "Going to link: " + urlToOpenInsideApp );
            mWebView.loadUrl( urlToOpenInsideApp );
        }
        else {
            Log.w( TAG, "mWebView == null" );
        }
    }
}
