/*
 * A ListView that clears its overscroll header and footer drawables right after construction, by
 * calling setOverscrollHeader and setOverscrollFooter through reflection with null. All three
 * constructors call the same helper after super, so views created in code or inflated from XML get
 * the same treatment.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ListView whose overscroll header and footer are removed via reflection.
 *
 */
public class MotorolaFriendlyListView extends ListView {
    private static final String TAG = LogUtilities.getGlobalTagPrefix() + "MotorolaFriendlyListView";

    /**
     * Every reflection failure is logged as a warning and swallowed, so the list is still built
     * with its default overscroll drawables if the methods are missing or reject the call.
     */
    private void makeTransparent() {
        // Looking the methods up by name keeps them out of the compiled references. Below
        // GINGERBREAD the block is skipped entirely.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
            try {
                // Getting reference to the methods
                Method setOverscrollFooter =
                        MotorolaFriendlyListView.class.getMethod( "setOverscrollFooter", Drawable.class );
                Method setOverscrollHeader =
                        MotorolaFriendlyListView.class.getMethod( "setOverscrollHeader", Drawable.class );
                try {
                    // Passing a null Drawable
                    setOverscrollFooter.invoke( this, new Object[]{ null } );
                    setOverscrollHeader.invoke( this, new Object[]{ null } );
                }
                catch( IllegalArgumentException e ) {
                    Log.w( TAG, "Exception while trying to make ListView transparent", e );
                }
                catch( IllegalAccessException e ) {
                    Log.w( TAG, "Exception while trying to make ListView transparent", e );
                }
                catch( InvocationTargetException e ) {
                    Log.w( TAG, "Exception while trying to make ListView transparent", e );
                }
            }
            catch( SecurityException e ) {
                Log.w( TAG, "Exception while trying to make ListView transparent", e );
            }
            catch( NoSuchMethodException e ) {
                Log.w( TAG, "Exception while trying to make ListView transparent", e );
            }
        }
    }

    public MotorolaFriendlyListView( Context context ) {
        super( context );
        makeTransparent();
    }

    public MotorolaFriendlyListView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        makeTransparent();
    }

    public MotorolaFriendlyListView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        makeTransparent();
    }
}
