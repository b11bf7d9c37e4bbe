/*
 * Formats durations and time stamps as fixed English strings with Locale.US digits. The
 * relative-time methods both take a later and an earlier time in milliseconds and work on their
 * difference, using the shared unit constants and countOf for the singular or plural.
 */
package com.jalbebex.findmyheadset.utilities.general;

import java.util.Calendar;
import java.util.Locale;

/**
 * Turns seconds, time stamps and durations into the short English texts shown on the tone,
 * BackTrack and Found screens and written to the logs.
 */
public class TimeUtility {

    /**
     * All units are in milliseconds. DAY is a fixed 24 hours, so daylight-saving changes are
     * ignored.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 45 gives "0:45", 5 gives "0:05", 600 gives "10:00".
     */
    public static String formatSecondsToMmSsString(int seconds) {
        // Minutes are not wrapped into hours, so 3600 gives "60:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * How long before listLoadTime the event was, in its largest whole unit: "1 second ago",
     * "59 seconds ago", "5 minutes ago", "1 hour ago", "10 days ago".
     */
    public static String convertToTimeAgoString(long listLoadTime, long eventTime) {
        // Integer division truncates, and each boundary is strict. 59999 ms gives "59 seconds",
        // while 60000 ms already gives "1 minute".
        long elapsed = listLoadTime - eventTime;
        String text;
        if (elapsed < MINUTE) {
            text = countOf(elapsed / SECOND, "second");
        } else if (elapsed < HOUR) {
            text = countOf(elapsed / MINUTE, "minute");
        } else if (elapsed < DAY) {
            text = countOf(elapsed / HOUR, "hour");
        } else {
            text = countOf(elapsed / DAY, "day");
        }
        return text + " ago";
    }

    /**
     * The time from start to now with the units that are not zero: "0 seconds", "12 seconds",
     * "1 minute", "1 hour 2 minutes 5 seconds", "1 day 3 hours".
     */
    public static String convertToTimeElapsedStringShortAsPossible(long now, long start) {
        long elapsed = now - start;
        // Each count is the remainder below the next larger unit. For example 3725000 ms gives 0
        // days, 1 hour, 2 minutes and 5 seconds.
        long[] counts = { elapsed / DAY, elapsed % DAY / HOUR, elapsed % HOUR / MINUTE, elapsed % MINUTE / SECOND };
        String[] units = { "day", "hour", "minute", "second" };
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] != 0) {
                // A space is inserted only between units, so zero units in the middle leave no
                // gap, as in "1 hour 1 second".
                text.append(text.length() > 0 ? " " : "").append(countOf(counts[i], units[i]));
            }
        }
        // Used when every count is zero, for example an elapsed time under one second.
        return text.length() > 0 ? text.toString() : countOf(0, "second");
    }

    /**
     * The time of day of a time stamp in the default time zone, e.g. "14:05:09".
     */
    public static String formatMillisToHrsMinSecString(long millis) {
        // Calendar.getInstance uses the default time zone, so the same stamp reads differently on
        // phones in other zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format(Locale.US, "%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * A duration as hours, minutes and seconds, e.g. 125000 gives "00:02:05"; hours go past 24.
     */
    public static String formatMillisToHrsMinSecStringWithoutCalendar(long millis) {
        // Hours are not taken modulo a day, so 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", millis / HOUR, millis % HOUR / MINUTE,
                millis % MINUTE / SECOND);
    }

    private static String countOf(long count, String unit) {
        // Only exactly 1 is singular, so 0 gives "0 seconds".
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
