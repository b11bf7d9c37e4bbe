/*
 * Calls BatteryEvent's static level conversions and TimeUtility's formatters directly, without
 * Android setup, asserting exact integers and strings at their boundaries. Battery cases cover a
 * matching level and icon count, more levels than icons, levels out of range, and one or zero
 * levels. Time cases cover zero, single units, the change from one unit to the next, and skipped
 * units in the middle.
 */
package com.jalbebex.findmyheadset;

import static org.junit.Assert.assertEquals;

import com.jalbebex.findmyheadset.bluetooth.plugins.xevent.events.BatteryEvent;
import com.jalbebex.findmyheadset.utilities.general.TimeUtility;

import org.junit.Test;

/**
 * The arithmetic edges of the +XEVENT BATTERY levels (HeadsetService) and the time texts of the
 * tone and Found screens.
 */
public class BatteryAndTimeFormatsTest {
    /**
     * Milliseconds per second, minute, hour and day, matching TimeUtility's units.
     */
    private static final long S = 1000L, M = 60 * S, H = 60 * M, D = 24 * H;

    @Test
    public void batteryLevelsMapOntoIconsAndPercentages() {
        // 5 levels, 0 (empty) to 4 (full), onto the 5 notification icons
        assertEquals(0, BatteryEvent.getBatteryLevelIconIndex(0, 5, 5));
        assertEquals(3, BatteryEvent.getBatteryLevelIconIndex(3, 5, 5));
        assertEquals(4, BatteryEvent.getBatteryLevelIconIndex(4, 5, 5));
        assertEquals(0, BatteryEvent.getBatteryPercentage(0, 5));
        // Level 3 on a scale of 0 to 4 is three quarters of the top, so 75.
        assertEquals(75, BatteryEvent.getBatteryPercentage(3, 5));
        assertEquals(100, BatteryEvent.getBatteryPercentage(4, 5));
        // more levels than icons: the nearest icon
        assertEquals(2, BatteryEvent.getBatteryLevelIconIndex(5, 5, 10));
        // Level 1 of 0 to 3 is a third, which is truncated to 33.
        assertEquals(33, BatteryEvent.getBatteryPercentage(1, 4));
    }

    @Test
    public void batteryLevelsOutsideTheRangeStayOnTheIcons() {
        // Levels past the top stay on the last icon and at 100; negative levels stay at 0.
        assertEquals(4, BatteryEvent.getBatteryLevelIconIndex(5, 5, 5));
        assertEquals(100, BatteryEvent.getBatteryPercentage(9, 5));
        assertEquals(0, BatteryEvent.getBatteryLevelIconIndex(-2, 5, 5));
        assertEquals(0, BatteryEvent.getBatteryPercentage(-2, 5));
        // one level, or none: no division by zero
        assertEquals(0, BatteryEvent.getBatteryLevelIconIndex(0, 5, 1));
        assertEquals(100, BatteryEvent.getBatteryPercentage(1, 1));
        // With zero levels the result is the top icon, 4, and no exception is thrown.
        assertEquals(4, BatteryEvent.getBatteryLevelIconIndex(1, 5, 0));
    }

    @Test
    public void countdownText() {
        assertEquals("0:45", TimeUtility.formatSecondsToMmSsString(45));
        assertEquals("0:09", TimeUtility.formatSecondsToMmSsString(9));
        // Minutes are not padded while seconds always have two digits, so 0 gives "0:00" and 605
        // gives "10:05".
        assertEquals("0:00", TimeUtility.formatSecondsToMmSsString(0));
        assertEquals("1:00", TimeUtility.formatSecondsToMmSsString(60));
        assertEquals("10:05", TimeUtility.formatSecondsToMmSsString(605));
    }

    @Test
    public void searchTimeTextKeepsOnlyTheUnitsThatAreNotZero() {
        // Ten days keeps every start time positive.
        long now = 10 * D;
        // 999 ms truncates to zero seconds, so the fallback text is used.
        assertEquals("0 seconds", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - 999));
        assertEquals("1 second", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - S));
        // One millisecond short of a minute still shows seconds only.
        assertEquals("59 seconds", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - M + 1));
        assertEquals("1 minute", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - M));
        assertEquals("2 minutes 5 seconds", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - 2 * M - 5 * S));
        // The zero minutes between the hour and the second are left out.
        assertEquals("1 hour 1 second", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - H - S));
        // One second short of a day keeps all three smaller units.
        assertEquals("23 hours 59 minutes 59 seconds", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - D + S));
        assertEquals("1 day", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - D));
        assertEquals("3 days 2 hours", TimeUtility.convertToTimeElapsedStringShortAsPossible(now, now - 3 * D - 2 * H));
    }
}
