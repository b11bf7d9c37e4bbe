/*
 * Appends one line per call to a named file in the external storage root. The file is opened and
 * closed on every call.
 */
package com.jalbebex.findmyheadset.utilities.log;

import android.os.Environment;
import android.util.Log;

import com.jalbebex.findmyheadset.utilities.debug.LogUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends debug lines to a log file in the external storage root.
 */
public class FileLogger {

    private static final String TAG = LogUtilities.getGlobalTagPrefix() + FileLogger.class.getSimpleName();

    public static void appendLog(String text, String fileName) {
        File logFile = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            // Append mode adds to the end of an existing file and creates the file if it is
            // missing.
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(text + "\n");
            writer.close();
        } catch (IOException e) {
            // Failures are logged and swallowed, so callers never see an exception and the line is
            // simply lost.
            Log.w(TAG, "Could not append to " + logFile, e);
        }
    }
}
