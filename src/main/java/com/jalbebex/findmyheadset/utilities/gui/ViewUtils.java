/*
 * Two view helpers. One is a hit test that checks whether a touch point lies inside a view's
 * on-screen rectangle. The other is a reflection call that switches a WebView to a software layer
 * on HONEYCOMB and later.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "ViewUtils";

    /**
     * The event's x and y are rounded and tested against a rectangle in screen coordinates, so
     * they must be screen coordinates too. For example, a 50x40 view at (100, 200) gives (100,
     * 200, 150, 240). Rect.contains excludes the right and bottom edges, so x 149.6 rounds to 150
     * and misses.
     */
    public static boolean isMotionEventOverView( MotionEvent ev, View view ) {
        int x = Math.round( ev.getX() );
        int y = Math.round( ev.getY() );

        int[] viewLocation = { 0, 0 };
        view.getLocationOnScreen( viewLocation );

        Rect viewRect = new Rect();
        viewRect.right = view.getWidth();
        viewRect.bottom = view.getHeight();
        viewRect.offset( viewLocation[ 0 ], viewLocation[ 1 ] );

        return viewRect.contains( x, y );
    }

    public static void disableHardwareAcceleration( WebView webView ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            try {
                // Getting reference to the method WebView.setLayerType(int, Paint)
                Method setLayerType = WebView.class.getMethod( "setLayerType", Integer.TYPE, Paint.class );
                try {
                    // Using reflection again, since the constant View.LAYER_TYPE_SOFTWARE
                    // is available starting API 11.
                    // Getting the field value
                    int layerTypeConstant = View.class.getField( "LAYER_TYPE_SOFTWARE" ).getInt( null );
                    // Calling WebView.setLayerType(View.LAYER_TYPE_SOFTWARE , null)
                    setLayerType.invoke( webView, layerTypeConstant, null );
                }
                catch( IllegalArgumentException e ) {
                    // Every failure is logged as a warning and swallowed, and the WebView then
                    // keeps its current layer type.
                    Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
                }
                catch( IllegalAccessException e ) {
                    Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
                }
                catch( InvocationTargetException e ) {
                    Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
                }
                catch( NoSuchFieldException e ) {
                    Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
                }
            }
            catch( SecurityException e ) {
                Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
            }
            catch( NoSuchMethodException e ) {
                Log.w( TAG, "Exception while trying to disable HW acceleration for WebView", e );
            }
        }
    }
}
