/*
 * Turns millisecond values into display strings: durations as [h:]mm:ss, instants through
 * SimpleDateFormat in the default zone or in UTC, and program progress as a status label plus a
 * time. The progress format string and status labels are loaded from resources once, when the
 * class initializes. Progress times are durations formatted in UTC, so each one reads as a clock
 * time with no zone offset.
 */
package com.zenrorio.phoenix_tv.utils;

import androidx.annotation.Nullable;

import com.zenrorio.helpers.ResourceHelper;
import com.zenrorio.smotritv.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static final String DEFAULT_TIME_PATTERN = "HH:mm";


    public static String programTimeFormat = ResourceHelper.getString(R.string.tv_page_program_item_program_time_format);
    /**
     * Indexed 0 to 2 by formatDateMilisPastLeftUTC, so the array needs at least three entries.
     */
    public static String[] programTimeStatus = ResourceHelper.getStringArray(R.array.program_time_status);

    /**
     * Integer division splits the value. For example, 3725000 ms gives hr 1, min 2, sec 5 and
     * "1:02:05". Hours are left out when zero, giving "02:05", and minutes and seconds are padded
     * to two digits.
     */
    public static String formatMillis(int ts) {
        String msTS = "";
        int hr = (ts / 3600000);
        int min = ((ts % 3600000) / 60000);
        int sec = (((ts % 3600000) % 60000) / 1000);

        if (hr > 0) msTS += hr + ":";

        if (min >= 0) {
            if (min > 9)
                msTS += min + ":";
            else
                msTS += "0" + min + ":";
        }

        if (sec > 9)
            msTS += sec + "";
        else
            msTS += "0" + sec + "";

        return msTS;
    }

    public static String formatDateMilis(long ms) {
        return formatDateMilis(null, ms);
    }

    public static String formatDateMilis(@Nullable String pattern, long ms) {
        if (pattern == null)
            pattern = DEFAULT_TIME_PATTERN;
        // Formats ms as an instant in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(ms);
    }

    public static String formatDateMilisUTC(long ms) {
        return formatDateMilisUTC(null, ms);
    }

    public static String formatDateMilisUTC(@Nullable String pattern, long ms) {
        if (pattern == null)
            pattern = DEFAULT_TIME_PATTERN;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // UTC removes any zone offset, so a duration of 5400000 ms formats as "01:30" with the
        // default pattern.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(ms);
    }

    public static String formatDateMilisPastLeftUTC(long all, long cuurent) {
        return formatDateMilisPastLeftUTC(null, all, cuurent);
    }

    public static String formatDateMilisPastLeftUTC(String timePattern, long fullTime, long currentTime) {
        /**
         * status index
         * 0 -> less than half of program passed, shows passed time
         * 1 -> at least half of program passed, shows time left
         * 2 -> program not started yet, shows full time
         */

        String time;
        // Zero elapsed time shows status 0 with 00:00.
        if (currentTime == 0) {
            time = String.format(programTimeFormat, programTimeStatus[0], formatDateMilisUTC(currentTime));
        } else if (currentTime < 0) {// program not started yet
            time = String.format(programTimeFormat, programTimeStatus[2], formatDateMilisUTC(fullTime));
        } else if (fullTime < currentTime) {// program already over
            // Once current time passes the full length, status 1 is shown with 00:00.
            time = String.format(programTimeFormat, programTimeStatus[1], formatDateMilisUTC(0));
        } else {
            // The integer ratio fullTime / currentTime picks the branch. For fullTime 3600000 and
            // currentTime 1200000 the ratio is 3, giving status 0 with 00:20 elapsed. At
            // currentTime 2400000 the ratio is 1, giving status 1 with 00:20 left. Only this
            // branch applies timePattern.
            time = String.format(programTimeFormat,
                    (fullTime / currentTime) >= 2 ? programTimeStatus[0] : programTimeStatus[1],
                    formatDateMilisUTC(timePattern, (fullTime / currentTime) >= 2 ? currentTime : fullTime - currentTime));
        }

        return time;
    }
}
