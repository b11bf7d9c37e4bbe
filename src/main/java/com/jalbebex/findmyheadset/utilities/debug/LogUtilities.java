package com.jalbebex.findmyheadset.utilities.debug;

import android.util.Log;

/**
 * A set of application specific logging utilities.
 */

public class LogUtilities {

    /**
     * Prefix for every log tag, e.g. "Fmhs" + "ContactsUtility" gives "FmhsContactsUtility".
     */
    private final static String APP_TAG = "Fmhs";

    /**
     * Return the global string prefix to be used in all log tags.
     */

    public static String getGlobalTagPrefix() {
        return APP_TAG;
    }

    /**
     * Return a tag built from the class name of the given object
     */

    public static String getTag(Object pObj) {
        // Uses the runtime class, so a subclass logs under its own name; pObj must be non-null.
        return getGlobalTagPrefix() + pObj.getClass().getSimpleName();
    }

    /**
     * This is for DEBUG (TRACE) messages.
     *
     */

    public static void d(Object pFrom, String pMsg) {
        Log.d(getTag(pFrom), pMsg);
    }

}
