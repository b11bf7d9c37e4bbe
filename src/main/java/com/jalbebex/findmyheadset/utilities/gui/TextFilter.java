package com.jalbebex.findmyheadset.utilities.gui;

/**
 * Modifies text in a pre-defined way (ellipsizing)
 *
 */
public class TextFilter {
    public static final int DEFAULT_MAX_CHARACTERS = 17;
    public static final char ELLIPSIS = '\u2026';

    // APIs do not provide intelligent functional ellipsizing,
    // so we add a homebrew solution.
    public static String ellipsize( String stringToEllipsize, int maxCharacters ) {
        // The result is exactly maxCharacters long: 20 characters with a max of 17 give 16
        // characters plus the ellipsis. Null input throws, and so does a maxCharacters below 1
        // with non-empty text.
        if( stringToEllipsize.length() > maxCharacters ) {
            StringBuilder builder = new StringBuilder();

            builder.append( stringToEllipsize.substring( 0, maxCharacters - 1 ) );
            builder.append( ELLIPSIS );

            return builder.toString();
        }
        else {
            return stringToEllipsize;
        }
    }

    public static String ellipsize( String stringToEllipsize ) {
        return ellipsize( stringToEllipsize, DEFAULT_MAX_CHARACTERS );
    }

}
