/*
 * Formats epoch milliseconds as text with SimpleDateFormat, using the Russian locale and the
 * device's default time zone.
 */
package com.zenrorio.phoenix.stb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String convertTimeToFormat(long time, String format) {
        return new SimpleDateFormat(format, new Locale("ru")).format(new Date(time));
    }

    /**
     * Gives hours and minutes on a 24-hour clock, for example "14:05".
     */
    public static String getTimeFromUnixTime(long time) {
        return convertTimeToFormat(time, "HH:mm");
    }
}
