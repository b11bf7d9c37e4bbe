/*
 * Supplies a fixed literal string as the maps API key through one static getter.
 */
package com.jalbebex.findmyheadset.utilities.debug;

public class DebugMapApiKey  {

    public static String getKey() {
        return "YOUR_MAPS_API_KEY";
    }

}
