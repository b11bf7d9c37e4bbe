/*
 * Applies a bundled Roboto font to a TextView. Each call builds a new Typeface from the asset file
 * in the view's context, so repeated calls load the font again.
 */
package com.jalbebex.findmyheadset.utilities.gui;

import android.graphics.Typeface;
import android.widget.TextView;

public class RobotoFonts {
    /**
     * These paths are relative to the app's assets folder.
     */
    private static final String PATH_TO_ROBOTO_REGULAR = "fonts/roboto_regular.ttf";
    private static final String PATH_TO_ROBOTO_THIN = "fonts/roboto_thin.ttf";

    public static void setThin( TextView textView ) {
        Typeface anotherFont = Typeface.createFromAsset( textView.getContext().getAssets(),
                                                         PATH_TO_ROBOTO_THIN );
        textView.setTypeface( anotherFont );
    }

    public static void setRegular( TextView textView ) {
        Typeface anotherFont = Typeface.createFromAsset( textView.getContext().getAssets(),
                                                         PATH_TO_ROBOTO_REGULAR );
        textView.setTypeface( anotherFont );
    }
}
